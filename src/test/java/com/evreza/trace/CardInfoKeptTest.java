/*
 * Checks that the card and settings holders keep their values across an app restart. A holder
 * writes its values with SaveGlobalVariableForever or SaveGlobalVariable, and a fresh instance on
 * the same context reads them back with RestoreGlobalVariable, which stands in for the restart.
 * The tests also show that the business card and greeting card holders don't overwrite each other.
 * Saving one field of the other settings keeps a field saved earlier.
 */
package com.evreza.trace;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Business and greeting card texts, and the other settings, kept across a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class CardInfoKeptTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();

	@Test
	public void businessCardTextsKeptAcrossRestart()
	{
		GlobalVariable_BusinessCardInfo card = new GlobalVariable_BusinessCardInfo(m_Context);
		card.RestoreGlobalVariable();
		card.SetBusinessCardName("Ann Lee");
		card.SetBusinessCardTelephone("02-1234");
		card.SetBusinessCardMobile("0912");
		card.SetBusinessCardEmail("ann@mail.test");
		card.SetBusinessCardWebsite("www.ann.test");
		card.SetBusinessCardCompany("Lee Co");
		card.SetBusinessCardTitle("Boss");
		card.SetBusinessCardMisc("Ask for Ann");
		card.SaveGlobalVariableForever();

		GlobalVariable_BusinessCardInfo again = new GlobalVariable_BusinessCardInfo(m_Context);
		again.RestoreGlobalVariable();
		// All eight fields are joined with | in one assert, so a mismatch shows every field at
		// once.
		assertEquals("Ann Lee|02-1234|0912|ann@mail.test|www.ann.test|Lee Co|Boss|Ask for Ann",
				again.GetBusinessCardName() + "|" + again.GetBusinessCardTelephone() + "|"
				+ again.GetBusinessCardMobile() + "|" + again.GetBusinessCardEmail() + "|"
				+ again.GetBusinessCardWebsite() + "|" + again.GetBusinessCardCompany() + "|"
				+ again.GetBusinessCardTitle() + "|" + again.GetBusinessCardMisc());
	}

	@Test
	public void greetingCardTextsKeptAndBusinessCardUntouched()
	{
		GlobalVariable_BusinessCardInfo card = new GlobalVariable_BusinessCardInfo(m_Context);
		// No RestoreGlobalVariable before setting here, yet the name still comes back after the
		// greeting card is saved.
		card.SetBusinessCardName("Ann Lee");
		card.SaveGlobalVariableForever();

		GlobalVariable_GreetingCardInfo greeting = new GlobalVariable_GreetingCardInfo(m_Context);
		greeting.RestoreGlobalVariable();
		greeting.SetGreetingCardToSomeone("Dear Bob");
		greeting.SetGreetingCardContent("Happy birthday");
		greeting.SetGreetingCardFromSomeone("Ann");
		greeting.SaveGlobalVariableForever();

		GlobalVariable_GreetingCardInfo again = new GlobalVariable_GreetingCardInfo(m_Context);
		again.RestoreGlobalVariable();
		assertEquals("Dear Bob|Happy birthday|Ann", again.GetGreetingCardToSomeone() + "|"
				+ again.GetGreetingCardContent() + "|" + again.GetGreetingCardFromSomeone());

		GlobalVariable_BusinessCardInfo business = new GlobalVariable_BusinessCardInfo(m_Context);
		business.RestoreGlobalVariable();
		assertEquals("Ann Lee", business.GetBusinessCardName());
	}

	@Test
	public void savingOneSettingKeepsTheOthers()
	{
		GlobalVariable_OtherSetting first = new GlobalVariable_OtherSetting(m_Context);
		first.RestoreGlobalVariable();
		// The defaults before anything is saved are ApplyGCM 1 and GCMType -1.
		assertEquals(1, first.GetApplyGCM());
		assertEquals(-1, first.GetGCMType());
		first.SetApplyGCM(0);
		first.SaveGlobalVariableForever();

		GlobalVariable_OtherSetting second = new GlobalVariable_OtherSetting(m_Context);
		second.RestoreGlobalVariable();
		second.SetGCMType(1);
		// This holder saves with SaveGlobalVariable rather than SaveGlobalVariableForever, yet the
		// next instance reads both the earlier ApplyGCM 0 and this GCMType 1.
		second.SaveGlobalVariable();

		GlobalVariable_OtherSetting third = new GlobalVariable_OtherSetting(m_Context);
		third.RestoreGlobalVariable();
		assertEquals(0, third.GetApplyGCM());
		assertEquals(1, third.GetGCMType());
	}
}

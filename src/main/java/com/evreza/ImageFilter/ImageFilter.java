/*
 * Runs every filter as one pass over a copy of the bitmap's pixels, written back with setPixels,
 * so bmp must be mutable. ProcessImage picks a recipe and hands it to Apply. Apply scales and
 * offsets each channel, changes saturation around the pixel's luminance, stretches contrast around
 * 128, adds brightness and finally blends toward grey or sepia. ProcessImage_HSBC runs the same
 * saturation, contrast and brightness steps after an optional hue rotation from HueMatrix. Alpha
 * is carried over untouched, and Clamp rounds each channel back into 0..255.
 */
package com.evreza.ImageFilter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Colour filters for the photo, in plain Java over the bitmap's pixels, done in place. Each
 * named filter is a recipe of channel gains and offsets, saturation, contrast, brightness and an
 * optional grey or sepia tone. ProcessImage_HSBC adjusts hue, saturation, brightness and contrast
 * by the values of the FilterColorSelector (hue -180..180 degrees, the others -100..100, 0 = no
 * change).
 */
public class ImageFilter
{
	public enum IMAGE_FILTER_TYPE
	{
		IMAGE_FILTER_TYPE_NON,
		IMAGE_FILTER_TYPE_IP_28, IMAGE_FILTER_TYPE_IP_29, IMAGE_FILTER_TYPE_IP_30, IMAGE_FILTER_TYPE_IP_31,
		IMAGE_FILTER_TYPE_IP_32, IMAGE_FILTER_TYPE_IP_33, IMAGE_FILTER_TYPE_IP_34, IMAGE_FILTER_TYPE_IP_35,
		IMAGE_FILTER_TYPE_IP_36, IMAGE_FILTER_TYPE_IP_37, IMAGE_FILTER_TYPE_IP_38,
		IMAGE_FILTER_TYPE_IP1, IMAGE_FILTER_TYPE_IP2, IMAGE_FILTER_TYPE_IP3, IMAGE_FILTER_TYPE_IP4,
		IMAGE_FILTER_TYPE_IP5, IMAGE_FILTER_TYPE_IP6, IMAGE_FILTER_TYPE_IP7, IMAGE_FILTER_TYPE_IP8,
		IMAGE_FILTER_TYPE_IP9, IMAGE_FILTER_TYPE_IP10, IMAGE_FILTER_TYPE_IP11, IMAGE_FILTER_TYPE_IP12,
		IMAGE_FILTER_TYPE_IP13, IMAGE_FILTER_TYPE_IP14, IMAGE_FILTER_TYPE_IP15, IMAGE_FILTER_TYPE_IP16,
		IMAGE_FILTER_TYPE_IP17, IMAGE_FILTER_TYPE_IP18, IMAGE_FILTER_TYPE_IP19, IMAGE_FILTER_TYPE_IP20,
		IMAGE_FILTER_TYPE_IP21, IMAGE_FILTER_TYPE_IP22,
		IMAGE_FILTER_TYPE_OLD1, IMAGE_FILTER_TYPE_GRAY1,
		IMAGE_FILTER_TYPE_adjust_S_B_C_new
	}

	/**
	 * Tone kinds for Apply: none, grey (luminance) or sepia (the usual sepia matrix).
	 */
	private static final int TONE_NONE = 0;
	private static final int TONE_GRAY = 1;
	private static final int TONE_SEPIA = 2;

	/**
	 * Nothing is kept from the context; the methods use only their arguments.
	 */
	public ImageFilter(Context context)
	{
	}

	/** Applies the named filter to bmp in place. NON and adjust_S_B_C_new change nothing here. */
	public void ProcessImage(Bitmap bmp, IMAGE_FILTER_TYPE type)
	{
		// gains r g b, offsets r g b, saturation, contrast, brightness, tone, tone amount
		switch(type)
		{
			// Saturation and contrast of 1 and brightness 0 leave a pixel as it is; e.g. dream
			// lowers saturation to 0.9 and contrast to 0.85 and adds 15 to every channel.
			case IMAGE_FILTER_TYPE_IP_28: Apply(bmp, 1.05f, 1f, 1.08f, 0, 0, 0, 0.9f, 0.85f, 15, TONE_NONE, 0); break;		// dream
			case IMAGE_FILTER_TYPE_IP_29: Apply(bmp, 1.12f, 0.95f, 1.05f, 0, 0, 0, 1f, 1f, 10, TONE_NONE, 0); break;		// pink
			case IMAGE_FILTER_TYPE_IP_30: Apply(bmp, 1f, 1.03f, 1.08f, 0, 0, 0, 1f, 0.95f, 8, TONE_NONE, 0); break;		// dew
			case IMAGE_FILTER_TYPE_IP_31: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 1.1f, 0.9f, 20, TONE_NONE, 0); break;			// bloom
			case IMAGE_FILTER_TYPE_IP_32: Apply(bmp, 1.08f, 1.04f, 0.92f, 0, 0, 0, 1f, 1f, 10, TONE_NONE, 0); break;		// morning
			case IMAGE_FILTER_TYPE_IP_33: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 0.9f, 1.2f, 0, TONE_NONE, 0); break;			// model
			case IMAGE_FILTER_TYPE_IP_34: Apply(bmp, 0.9f, 1f, 1.15f, 0, 0, 0, 0.8f, 1f, -25, TONE_NONE, 0); break;		// night
			case IMAGE_FILTER_TYPE_IP_35: Apply(bmp, 0.85f, 1.05f, 1.2f, 0, 0, 0, 1f, 1f, 0, TONE_NONE, 0); break;		// neptune
			case IMAGE_FILTER_TYPE_IP_36: Apply(bmp, 1.1f, 0.98f, 0.9f, 0, 0, 0, 1f, 0.95f, 5, TONE_NONE, 0); break;		// dawn
			case IMAGE_FILTER_TYPE_IP_37: Apply(bmp, 0.92f, 1.15f, 0.92f, 0, 0, 0, 1f, 1f, 0, TONE_NONE, 0); break;		// forest
			case IMAGE_FILTER_TYPE_IP_38: Apply(bmp, 1.04f, 1f, 1f, 0, 0, 0, 0.85f, 0.85f, 25, TONE_NONE, 0); break;		// baby
			case IMAGE_FILTER_TYPE_IP1: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 1.3f, 1.05f, 0, TONE_NONE, 0); break;			// joyful
			case IMAGE_FILTER_TYPE_IP2: Apply(bmp, 1.08f, 1f, 1f, 0, 0, 0, 1.2f, 1.1f, 0, TONE_NONE, 0); break;			// food
			case IMAGE_FILTER_TYPE_IP3: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 0.7f, 0.7f, 30, TONE_NONE, 0); break;			// fog
			case IMAGE_FILTER_TYPE_IP4: Apply(bmp, 1.05f, 1.05f, 1f, 0, 0, 0, 1.2f, 1f, 10, TONE_NONE, 0); break;		// happy
			case IMAGE_FILTER_TYPE_IP5: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 1.15f, 1.35f, 0, TONE_NONE, 0); break;			// strong
			case IMAGE_FILTER_TYPE_IP6: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 1f, 1f, 35, TONE_NONE, 0); break;				// bright
			case IMAGE_FILTER_TYPE_IP7: Apply(bmp, 1.12f, 1.02f, 0.85f, 0, 0, 0, 1f, 1f, 0, TONE_NONE, 0); break;		// warm
			case IMAGE_FILTER_TYPE_IP8: Apply(bmp, 1.1f, 1f, 1.02f, 0, 0, 0, 1f, 0.9f, 12, TONE_NONE, 0); break;		// shy
			case IMAGE_FILTER_TYPE_IP9: Apply(bmp, 1.05f, 1f, 1.08f, 0, 0, 0, 1.4f, 1f, 0, TONE_NONE, 0); break;		// candy
			case IMAGE_FILTER_TYPE_IP10: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 1f, 1.1f, -35, TONE_NONE, 0); break;			// dark
			case IMAGE_FILTER_TYPE_IP11: Apply(bmp, 1.05f, 1f, 1.1f, 0, 0, 0, 0.9f, 1f, 15, TONE_NONE, 0); break;		// fairy
			case IMAGE_FILTER_TYPE_IP12: Apply(bmp, 1.06f, 1.06f, 1f, 0, 0, 0, 1.1f, 1f, 8, TONE_NONE, 0); break;		// smile
			case IMAGE_FILTER_TYPE_IP13: Apply(bmp, 1f, 1.2f, 1f, 0, 0, 0, 1f, 1f, 0, TONE_NONE, 0); break;			// green
			case IMAGE_FILTER_TYPE_IP14: Apply(bmp, 1.05f, 1f, 0.9f, 10, 5, 0, 0.6f, 0.9f, 0, TONE_NONE, 0); break;		// worn
			case IMAGE_FILTER_TYPE_IP15: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 1f, 0.95f, 20, TONE_NONE, 0); break;			// light
			// A tone amount of 0.5 blends each channel halfway toward its sepia value.
			case IMAGE_FILTER_TYPE_IP16: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 1f, 1f, 5, TONE_SEPIA, 0.5f); break;			// beige
			case IMAGE_FILTER_TYPE_IP17: Apply(bmp, 1.2f, 0.95f, 0.8f, 0, 0, 0, 1f, 1f, 0, TONE_NONE, 0); break;		// sunset
			case IMAGE_FILTER_TYPE_IP18: Apply(bmp, 1f, 1f, 1.1f, 0, 0, 0, 1f, 1.2f, -10, TONE_NONE, 0); break;		// star
			case IMAGE_FILTER_TYPE_IP19: Apply(bmp, 1.15f, 0.97f, 1f, 0, 0, 0, 1f, 1f, 6, TONE_NONE, 0); break;		// blush
			case IMAGE_FILTER_TYPE_IP20: Apply(bmp, 1.15f, 0.9f, 1.1f, 0, 0, 0, 1f, 1f, 0, TONE_NONE, 0); break;		// love
			case IMAGE_FILTER_TYPE_IP21: Apply(bmp, 1f, 1f, 1.08f, 0, 0, 0, 0.7f, 1f, 25, TONE_NONE, 0); break;		// snow
			case IMAGE_FILTER_TYPE_IP22: Apply(bmp, 1.08f, 0.9f, 1.05f, 0, 0, 0, 1f, 1f, -12, TONE_NONE, 0); break;		// dusk
			case IMAGE_FILTER_TYPE_OLD1: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 1f, 1f, 0, TONE_SEPIA, 1f); break;			// sepia
			case IMAGE_FILTER_TYPE_GRAY1: Apply(bmp, 1f, 1f, 1f, 0, 0, 0, 1f, 1f, 0, TONE_GRAY, 1f); break;			// black and white
			default:
				break;
		}
	}

	/**
	 * Hue (degrees), saturation, brightness and contrast (each -100..100, 0 = unchanged) applied
	 * to bmp in place.
	 */
	public void ProcessImage_HSBC(Bitmap bmp, IMAGE_FILTER_TYPE type, float fHue, float fSaturation, float fLight, float fContrast)
	{
		// A null or recycled bitmap is skipped without error.
		if(bmp == null || bmp.isRecycled())
			return;

		int iW = bmp.getWidth();
		int iH = bmp.getHeight();
		int[] pixels = new int[iW * iH];
		bmp.getPixels(pixels, 0, iW, 0, 0, iW, iH);

		// The matrix depends only on fHue, so it is built once for all pixels.
		float[] hue = HueMatrix(fHue);
		// fSaturation -100 gives 0 (grey), 0 gives 1, and 100 gives 2 (twice the distance from
		// luminance).
		float fSat = 1f + fSaturation / 100f;
		// fContrast -50 gives 0.5, halving each channel's distance from 128.
		float fCon = (100f + fContrast) / 100f;
		// Brightness 100 adds 128 to every channel, enough to push mid-grey to white.
		float fBright = fLight * 1.28f;

		for(int i = 0; i < pixels.length; i++)
		{
			int p = pixels[i];
			float r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;

			// At 0 degrees the matrix is the identity, so the multiply is skipped.
			if(fHue != 0)
			{
				float nr = hue[0] * r + hue[1] * g + hue[2] * b;
				float ng = hue[3] * r + hue[4] * g + hue[5] * b;
				float nb = hue[6] * r + hue[7] * g + hue[8] * b;
				r = nr; g = ng; b = nb;
			}

			// Luminance with the BT.601 weights; saturation blends each channel toward or away
			// from it.
			float l = 0.299f * r + 0.587f * g + 0.114f * b;
			r = l + (r - l) * fSat; g = l + (g - l) * fSat; b = l + (b - l) * fSat;
			// Contrast pivots on 128 before brightness is added: r = 200 with fCon 1.2 and fBright
			// 10 gives 72 * 1.2 + 138 = 224.4, rounded to 224.
			r = (r - 128f) * fCon + 128f + fBright;
			g = (g - 128f) * fCon + 128f + fBright;
			b = (b - 128f) * fCon + 128f + fBright;

			// The source alpha byte is kept; only RGB is rewritten.
			pixels[i] = (p & 0xff000000) | (Clamp(r) << 16) | (Clamp(g) << 8) | Clamp(b);
		}

		bmp.setPixels(pixels, 0, iW, 0, 0, iW, iH);
	}

	private static void Apply(Bitmap bmp, float fGainR, float fGainG, float fGainB, float fAddR, float fAddG, float fAddB,
			float fSat, float fCon, float fBright, int iTone, float fToneAmount)
	{
		if(bmp == null || bmp.isRecycled())
			return;

		int iW = bmp.getWidth();
		int iH = bmp.getHeight();
		int[] pixels = new int[iW * iH];
		bmp.getPixels(pixels, 0, iW, 0, 0, iW, iH);

		for(int i = 0; i < pixels.length; i++)
		{
			int p = pixels[i];
			// Gains and offsets act on the raw channels first, so saturation and contrast see the
			// tinted colour.
			float r = ((p >> 16) & 0xff) * fGainR + fAddR;
			float g = ((p >> 8) & 0xff) * fGainG + fAddG;
			float b = (p & 0xff) * fGainB + fAddB;

			float l = 0.299f * r + 0.587f * g + 0.114f * b;
			r = l + (r - l) * fSat; g = l + (g - l) * fSat; b = l + (b - l) * fSat;
			r = (r - 128f) * fCon + 128f + fBright;
			g = (g - 128f) * fCon + 128f + fBright;
			b = (b - 128f) * fCon + 128f + fBright;

			// The tone runs last, on values that may still lie outside 0..255; clamping happens
			// only when packing.
			if(iTone != TONE_NONE)
			{
				float tr, tg, tb;
				l = 0.299f * r + 0.587f * g + 0.114f * b;
				if(iTone == TONE_GRAY)
				{
					// Grey sets all three channels to the luminance of the adjusted pixel.
					tr = tg = tb = l;
				}
				else
				{
					tr = 0.393f * r + 0.769f * g + 0.189f * b;
					tg = 0.349f * r + 0.686f * g + 0.168f * b;
					tb = 0.272f * r + 0.534f * g + 0.131f * b;
				}
				// fToneAmount 1 replaces the colour with the tone, 0.5 moves it halfway, and 0
				// keeps it.
				r += (tr - r) * fToneAmount;
				g += (tg - g) * fToneAmount;
				b += (tb - b) * fToneAmount;
			}

			pixels[i] = (p & 0xff000000) | (Clamp(r) << 16) | (Clamp(g) << 8) | Clamp(b);
		}

		bmp.setPixels(pixels, 0, iW, 0, 0, iW, iH);
	}

	/** Hue rotation that keeps luminance (the usual 3x3 colour matrix). */
	private static float[] HueMatrix(float fDegree)
	{
		double a = Math.toRadians(fDegree);
		float c = (float) Math.cos(a), s = (float) Math.sin(a);
		// Luminance weights for the hue rotation. At 0 degrees (c = 1, s = 0) the first row is lr
		// + (1 - lr) = 1, lg - lg = 0 and lb - lb = 0, and the other rows likewise give the
		// identity.
		float lr = 0.213f, lg = 0.715f, lb = 0.072f;
		return new float[] {
				lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb),
				lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * (-0.283f),
				lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb };
	}

	private static int Clamp(float f)
	{
		// Rounds to nearest after clamping: 224.4 gives 224, 254.6 gives 255, -3 gives 0 and 300
		// gives 255.
		return f < 0 ? 0 : (f > 255 ? 255 : (int) (f + 0.5f));
	}
}

/*
 * Provides static pixel helpers used by filters and by Nuance: color read and write on 3-band
 * rasters, image copying, RGB and HSV conversion, mapping between [0, 1] and the whole real line,
 * and aspect-preserving scaling.
 */
package com.talvetec.nuance;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class ImageUtil {

	// Get a color from the raster.
	public static void getColor(Raster raster, int x, int y, float[] rgb){
		int bands = raster.getNumBands();
		int type = raster.getDataBuffer().getDataType();
		if((bands == 3) && (type == DataBuffer.TYPE_BYTE)){
			rgb[0] = raster.getSampleFloat(x, y, 0) / 255;
			rgb[1] = raster.getSampleFloat(x, y, 1) / 255;
			rgb[2] = raster.getSampleFloat(x, y, 2) / 255;
		}
		else if((bands == 3) && (type == DataBuffer.TYPE_USHORT)){
			rgb[0] = raster.getSampleFloat(x, y, 0) / 65535;
			rgb[1] = raster.getSampleFloat(x, y, 1) / 65535;
			rgb[2] = raster.getSampleFloat(x, y, 2) / 65535;
		}
		else{
			throw new IllegalArgumentException("Unknown pixel precision " + type + ", bands = " + bands);
		}
	}

	// Set a color in the raster.
	public static void setColor(WritableRaster raster, int x, int y, float[] rgb){
		int bands = raster.getNumBands();
		int type = raster.getDataBuffer().getDataType();
		if((bands == 3) && (type == DataBuffer.TYPE_BYTE)){
			raster.setSample(x, y, 0, Math.round(rgb[0] * 255));
			raster.setSample(x, y, 1, Math.round(rgb[1] * 255));
			raster.setSample(x, y, 2, Math.round(rgb[2] * 255));
		}
		else if((bands == 3) && (type == DataBuffer.TYPE_USHORT)){
			raster.setSample(x, y, 0, Math.round(rgb[0] * 65535));
			raster.setSample(x, y, 1, Math.round(rgb[1] * 65535));
			raster.setSample(x, y, 2, Math.round(rgb[2] * 65535));
		}
		else{
			throw new IllegalArgumentException("Unknown pixel precision " + type + ", bands = " + bands);
		}
	}

	// Clone the image.
	public static BufferedImage cloneImage(BufferedImage image){
		if(image == null){
			return null;
		}
		// copyData(null) copies every pixel into a new raster, so changes to the copy do not reach
		// the original; image properties are not carried over.
		return new BufferedImage(image.getColorModel(), image.copyData(null), image.isAlphaPremultiplied(), null);
	}

	// RGB to HSV.
	public static float[] toHSV(float[] rgb, float[] hsv){
		if(hsv == null){
			hsv = new float[3];
		}
		float cmax = rgb[0] > rgb[1] ? rgb[0] : rgb[1];
		if(rgb[2] > cmax){
			cmax = rgb[2];
		}
		float cmin = rgb[0] < rgb[1] ? rgb[0] : rgb[1];
		if(rgb[2] < cmin){
			cmin = rgb[2];
		}
		hsv[2] = cmax;
		if(cmax == 0){
			hsv[1] = 0;
		}
		else{
			hsv[1] = (cmax - cmin) / cmax;
		}
		// A gray pixel has no defined hue, so hue is set to 0; this also keeps cmax - cmin from
		// being zero in the divisions below.
		if(hsv[1] == 0){
			hsv[0] = 0;
		}
		else{
			float redc = (cmax - rgb[0]) / (cmax - cmin);
			float greenc = (cmax - rgb[1]) / (cmax - cmin);
			float bluec = (cmax - rgb[2]) / (cmax - cmin);
			if(rgb[0] == cmax){
				hsv[0] = bluec - greenc;
			}
			else if(rgb[1] == cmax){
				hsv[0] = 2 + redc - bluec;
			}
			else{
				hsv[0] = 4 + greenc - redc;
			}
			hsv[0] /= 6;
			if(hsv[0] < 0){
				hsv[0] += 1;
			}
		}
		return hsv;
	}

	// HSV to RGB.
	public static void toRGB(float[] hsv, float[] rgb){
		if(hsv[1] == 0){
			rgb[2] = rgb[1] = rgb[0] = hsv[2];
		}
		else{
			// Splits the hue into a sextant 0 to 5 and a fraction f; for example, hue 0.9167 gives
			// h 5.5, sector 5, f 0.5, p 0 and q 0.5, so v 1 and s 1 give back (1, 0, 0.5).
			float h = normalHue(hsv[0]) * 6;
			float f = h - (float)Math.floor(h);
			float p = hsv[2] * (1 - hsv[1]);
			float q = hsv[2] * (1 - hsv[1] * f);
			float t = hsv[2] * (1 - (hsv[1] * (1 - f)));
			switch((int)h){
				case 0:
				// Float rounding of normalHue(...) * 6 can reach 6, which is treated like sector
				// 0.
				case 6:
					rgb[0] = hsv[2];
					rgb[1] = t;
					rgb[2] = p;
					break;
				case 1:
					rgb[0] = q;
					rgb[1] = hsv[2];
					rgb[2] = p;
					break;
				case 2:
					rgb[0] = p;
					rgb[1] = hsv[2];
					rgb[2] = t;
					break;
				case 3:
					rgb[0] = p;
					rgb[1] = q;
					rgb[2] = hsv[2];
					break;
				case 4:
					rgb[0] = t;
					rgb[1] = p;
					rgb[2] = hsv[2];
					break;
				case 5:
					rgb[0] = hsv[2];
					rgb[1] = p;
					rgb[2] = q;
					break;
				default:
					throw new IllegalArgumentException("Illegal hue value " + hsv[0]);
			}
		}
	}

	// Normalize the hue.
	public static float normalHue(float h){
		// Wraps any hue into [0, 1); for example, -0.25 becomes 0.75 and 1.25 becomes 0.25.
		return h - (float)Math.floor(h);
	}

	// [0 .. 1] -> [-inf .. inf]; the ends map to the largest finite floats, so that a factor of 0
	// gives 0 there and not NaN.
	public static float toInf(float x){
		if(x <= 0){
			return -Float.MAX_VALUE;
		}
		if(x >= 1){
			return Float.MAX_VALUE;
		}
		// Increasing over (0, 1): 0.25 maps to -1, 0.5 to about 0 and 0.75 to 1.
		return (float)Math.tan((x + 0.5f) * Math.PI);
	}

	// [-inf .. inf] -> [0 .. 1]
	public static float toOne(float x){
		// Inverse of toInf inside the open range; for example, 1 maps to 0.75.
		return (float)(Math.atan(x) / Math.PI + 0.5);
	}

	// Scale the source image to the target size.
	public static BufferedImage scale(BufferedImage image, int maxHeight, int maxWidth){
		double ratio = (double)image.getWidth(null) / (double)image.getHeight(null);
		int width = (int)(ratio * maxHeight);
		int height = maxHeight;
		if(width > maxWidth){
			width = maxWidth;
			height = (int)(maxWidth / ratio);
		}
		if((image.getWidth(null) == width) && (image.getHeight(null) == height)){
			return null;
		}
		// A compatible raster keeps the source's sample layout, so getColor and setColor accept
		// the scaled image whenever they accept the source.
		WritableRaster raster = image.getRaster().createCompatibleWritableRaster(width, height);
		BufferedImage scaled = new BufferedImage(image.getColorModel(), raster, image.isAlphaPremultiplied(), null);
		Graphics2D graphics = scaled.createGraphics();
		// Src copies pixels, alpha included, instead of blending them over the blank raster.
		graphics.setComposite(AlphaComposite.Src);
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		return scaled;
	}

}

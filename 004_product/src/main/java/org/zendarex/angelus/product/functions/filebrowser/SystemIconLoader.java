/*
 * Turns the platform icon for a file into an SWT Image. Swing's FileSystemView supplies an AWT
 * image, which toImageData copies pixel by pixel into ImageData for a direct or an indexed colour
 * model. An image that is not a BufferedImage is first drawn into an ARGB buffer. It uses
 * Display.getCurrent(), which is null off the SWT UI thread.
 */
package org.zendarex.angelus.product.functions.filebrowser;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileSystemView;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * @Class Name : SystemIconLoader.java
 *
 * @Class Description
 * 시스템의 파일 Type 에 대한 아이콘을 읽어와서
 * 이미지로 리턴해 준다.
 */
public class SystemIconLoader {

	/**
	 * 시스템 파일 Type 아이콘을 읽어와서 SWT Image 를 만들고 리턴한다.
	 * @param targetFile
	 */
	public static Image loadFileIcon(File targetFile) {
		Image image = null;
		try {
			// A null icon or one that is not an ImageIcon throws here; the catch below then makes
			// the method return null.
			ImageIcon icon = (ImageIcon)FileSystemView.getFileSystemView().getSystemIcon(targetFile);
			java.awt.Image ii = icon.getImage();
			if (ii instanceof BufferedImage) {
				image = new Image(Display.getCurrent(), toImageData((BufferedImage) ii));
			} else {
				final int w = ii.getWidth(null);
				final int h = ii.getHeight(null);
				
				// TYPE_INT_ARGB has a direct colour model, so toImageData takes its first branch
				// for this buffer.
				final BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
				final Graphics2D g = bi.createGraphics();
				g.drawImage(ii, 0, 0, null);
				g.dispose();
				image = new Image(Display.getCurrent(), toImageData(bi));
			}
		} catch(Exception e) {
			// Any failure, including toImageData returning null and the Image constructor
			// rejecting it, prints a line to standard output and returns null.
			System.out.println("???");
		}
		return image;
	}

	/**
	 * Image 생성에 필요한 ImageData 클래스로 변환하여 리턴한다.
	 * 지원하지 않는 ColorModel 이면 null 을 리턴한다.
	 * @param bufferedImage
	 */
	private static ImageData toImageData(BufferedImage bufferedImage) {
		if (bufferedImage.getColorModel() instanceof DirectColorModel) {
			DirectColorModel colorModel = (DirectColorModel)bufferedImage.getColorModel();
			// The palette uses the model's own channel masks, so pixel values fit the image's
			// pixel size.
			PaletteData palette = new PaletteData(
					colorModel.getRedMask(),
					colorModel.getGreenMask(),
					colorModel.getBlueMask());
			ImageData data = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(),
							colorModel.getPixelSize(), palette);
			for (int y = 0; y < data.height; y++) {
				for (int x = 0; x < data.width; x++) {
					int rgb = bufferedImage.getRGB(x, y);
					// getRGB returns packed ARGB; for 0x80FF4020 the shifts give red 255, green 64
					// and blue 32, and the alpha set below is 128.
					int pixel = palette.getPixel(new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF));
					data.setPixel(x, y, pixel);
					// Alpha is copied only when the model has an alpha channel; otherwise the
					// ImageData keeps no alpha data.
					if (colorModel.hasAlpha()) {
						data.setAlpha(x, y, (rgb >> 24) & 0xFF);
					}
				}
			}
			return data;
		} else {
			if (bufferedImage.getColorModel() instanceof IndexColorModel) {
				IndexColorModel colorModel = (IndexColorModel)bufferedImage.getColorModel();
				int size = colorModel.getMapSize();
				byte[] reds = new byte[size];
				byte[] greens = new byte[size];
				byte[] blues = new byte[size];
				colorModel.getReds(reds);
				colorModel.getGreens(greens);
				colorModel.getBlues(blues);
				RGB[] rgbs = new RGB[size];
				for(int index=0; index < rgbs.length; index++) {
					// Masking with 0xFF turns signed bytes into 0 to 255, so a byte of -1 becomes
					// 255.
					rgbs[index] = new RGB(reds[index] & 0xFF, greens[index] & 0xFF, blues[index] & 0xFF);
				}
				PaletteData palette = new PaletteData(rgbs);
				ImageData data = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), 
						colorModel.getPixelSize(), palette);
				// IndexColorModel reports -1 when no index is transparent.
				data.transparentPixel = colorModel.getTransparentPixel();
				WritableRaster raster = bufferedImage.getRaster();
				int[] pixelArray = new int[1];
				for(int y = 0; y < data.height; y++) {
					for(int x = 0; x < data.width; x++) {
						// The raster sample is the palette index, so it is stored as the pixel
						// value unchanged.
						raster.getPixel(x, y, pixelArray);
						data.setPixel(x, y, pixelArray[0]);
					}
				}
				return data;
			}
		}
		// Other colour models give null.
		return null;
	}
}

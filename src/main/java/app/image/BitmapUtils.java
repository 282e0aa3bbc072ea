package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public final class BitmapUtils {
	/**
	 * Returns a bitmap that is bmp2 drawn directly under bmp1.
	 */
	public static Bitmap appendVertically(Bitmap bmp1, Bitmap bmp2) {
		if (bmp1 == null) {
			return null;
		}

		if (bmp2 == null) {
			return null;
		}

		// The narrower bitmap is stretched horizontally to the wider width, keeping its own
		// height, so both rows line up edge to edge.
		int maxWidth = Math.max(bmp1.getWidth(), bmp2.getWidth());
		if (bmp1.getWidth() < maxWidth) {
			bmp1 = Bitmap.createScaledBitmap(bmp1, maxWidth, bmp1.getHeight(), true);
		}
		if (bmp2.getWidth() < maxWidth) {
			bmp2 = Bitmap.createScaledBitmap(bmp2, maxWidth, bmp2.getHeight(), true);
		}

		Bitmap newBitmap = Bitmap.createBitmap(maxWidth, bmp1.getHeight() + bmp2.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(newBitmap);
		c.drawBitmap(bmp1, 0, 0, null);
		// The second bitmap starts at the height of the first, which places it directly below.
		c.drawBitmap(bmp2, 0, bmp1.getHeight(), null);

		return newBitmap;
	}

	/**
	 * Saves {@code bitmap} to {@code path} in requested {@link Bitmap.CompressFormat}.
	 *
	 * @param path the file path to write to
	 * @return whether the file was written
	 */
	public static boolean saveCompressed(Bitmap bitmap, String path,
			Bitmap.CompressFormat format) {
		try (FileOutputStream outputStream = new FileOutputStream(path)) {
			// The source is redrawn onto a new ARGB_8888 bitmap of the same size before it is
			// compressed.
			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(bitmap, null, new Rect(0, 0,
					bitmap.getWidth(), bitmap.getHeight()), null);

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			newBitmap.compress(format, 100, byteArrayOutputStream);
			int quality = 100;
			// Lowers quality by 10 each pass until the in-memory result is at most 2048 KB or
			// quality reaches 0.
			while (byteArrayOutputStream.toByteArray().length / 1024 > 2048 && quality > 0) {
				byteArrayOutputStream.reset();
				newBitmap.compress(format, quality -= 10, byteArrayOutputStream);
			}

			// The file is always written at quality 100, whatever quality the loop above reached.
			newBitmap.compress(format, 100, outputStream);
			outputStream.flush();
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns a copy of {@code bitmap} made of square blocks, each filled with the colour of its
	 * top-left pixel; the block side is a 40th of the shorter side, at least 4 px.
	 */
	public static Bitmap getMosaic(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int block = Math.max(4, Math.min(width, height) / 40);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = pixels[(y - y % block) * width + (x - x % block)];
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Returns a blurred copy of {@code bitmap}: three passes of a box blur whose radius is a 60th of
	 * the shorter side, at least 2 px.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int radius = Math.max(2, Math.min(width, height) / 60);
		int[] pixels = new int[width * height];
		int[] buffer = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, buffer, width, height, radius, 1, width);
			boxBlur(buffer, pixels, height, width, radius, width, 1);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Averages each pixel of every line with its neighbours within radius along the line. */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0, count = 0;
			for (int j = 0; j < Math.min(length, radius); j++) {
				int pixel = in[start + j * step];
				a += pixel >>> 24; r += (pixel >> 16) & 0xFF; g += (pixel >> 8) & 0xFF; b += pixel & 0xFF;
				count++;
			}
			for (int i = 0; i < length; i++) {
				if (i + radius < length) {
					int pixel = in[start + (i + radius) * step];
					a += pixel >>> 24; r += (pixel >> 16) & 0xFF; g += (pixel >> 8) & 0xFF; b += pixel & 0xFF;
					count++;
				}
				if (i - radius - 1 >= 0) {
					int pixel = in[start + (i - radius - 1) * step];
					a -= pixel >>> 24; r -= (pixel >> 16) & 0xFF; g -= (pixel >> 8) & 0xFF; b -= pixel & 0xFF;
					count--;
				}
				out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
			}
		}
	}
}

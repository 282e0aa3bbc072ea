package app.image;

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
	 */
	public static void saveCompressed(Bitmap bitmap, String path,
			Bitmap.CompressFormat format) {
		try {
			FileOutputStream outputStream = new FileOutputStream(path);
			// The source is redrawn onto a new ARGB_8888 bitmap of the same size before it is
			// compressed.
			Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(bitmap, null, new Rect(0, 0,
					bitmap.getWidth(), bitmap.getHeight()), null);

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			newBitmap.compress(format, 100, byteArrayOutputStream);
			int options = 100;
			// Lowers quality by 10 each pass until the in-memory result is at most 2048 KB;
			// quality can go below 0 if the size never drops that far.
			while (byteArrayOutputStream.toByteArray().length / 1024 > 2048) {
				byteArrayOutputStream.reset();
				newBitmap.compress(format, options -= 10, byteArrayOutputStream);
			}

			// The file is always written at quality 100, whatever quality the loop above reached.
			newBitmap.compress(format, 100, outputStream);
			outputStream.flush();
			outputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}

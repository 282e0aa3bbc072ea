package paint

import android.graphics.Paint
import android.graphics.Path

/** One finished stroke of the paint layer, with the paint it was drawn with. */
class PaintStroke(val path: Path, val paint: Paint)

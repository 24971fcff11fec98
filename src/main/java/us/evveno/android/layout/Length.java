/*
 * Parses and holds a length with a unit and converts it to pixels for a RenderContext. The string
 * constructor accepts a named space, a trailing percent sign, a two-letter unit suffix or a bare
 * number. toPixels scales the value by the context's text size or display density.
 */
package us.evveno.android.layout;

import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

public class Length {
	private static final Map<String, Unit> unitsByName;
	private static final Map<String, Float> namedSpaces;
	public static final Length ZERO = new Length(0, Unit.px);

	static {
		unitsByName = new HashMap<String, Unit>();
		for (Unit unit : Unit.values()) {
			unitsByName.put(unit.name(), unit);
		}
		namedSpaces = new HashMap<String, Float>();
		// Named spaces are stored as em values, so their pixel size follows the current text size.
		namedSpaces.put("veryverythinmathspace", 0.055555556f);
		namedSpaces.put("verythinmathspace", 0.11111111f);
		namedSpaces.put("thinmathspace", 0.16666667f);
		namedSpaces.put("mediummathspace", 0.22222222f);
		namedSpaces.put("thickmathspace", 0.2777778f);
		namedSpaces.put("verythickmathspace", 0.33333334f);
		namedSpaces.put("veryverythickmathspace", 0.3888889f);
		namedSpaces.put("negativeveryverythinmathspace", -0.055555556f);
		namedSpaces.put("negativeverythinmathspace", -0.11111111f);
		namedSpaces.put("negativethinmathspace", -0.16666667f);
		namedSpaces.put("negativemediummathspace", -0.22222222f);
		namedSpaces.put("negativethickmathspace", -0.2777778f);
		namedSpaces.put("negativeverythickmathspace", -0.33333334f);
		namedSpaces.put("negativeveryverythickmathspace", -0.3888889f);
		namedSpaces.put("infinity", Float.POSITIVE_INFINITY);
	}

	private final Unit unit;
	private final float value;

	public Length(float value, Unit unit) {
		this.value = value;
		this.unit = unit;
	}

	public Length(String text) {
		if (namedSpaces.containsKey(text)) {
			unit = Unit.em;
			value = namedSpaces.get(text);
		} else if (text.endsWith("%")) {
			unit = Unit.percent;
			// "50%" gives percent 50; a non-numeric prefix makes Float.parseFloat throw
			// NumberFormatException.
			value = Float.parseFloat(text.substring(0, text.length() - 1));
		} else {
			Unit unitFound = null;
			if (text.length() >= 2) {
				String unitName = text.substring(text.length() - 2);
				unitFound = unitsByName.get(unitName);
			}
			if (unitFound != null) {
				unit = unitFound;
				value = Float.parseFloat(text.substring(0, text.length() - 2));
			} else {
				// A bare number is a multiplier stored as percent: "0.5" gives 50, and text
				// shorter than two characters, such as "2", gives 200.
				unit = Unit.percent;
				value = Float.parseFloat(text) * 100;
			}
		}
	}

	public float toPixels(RenderContext context) {
		float pix;
		switch (unit) {
		case em:
			// Em and ex read the paint's current text size, so the caller must set the size first;
			// ex is half an em.
			pix = value * context.getPaint().getTextSize();
			break;
		case ex:
			pix = value * context.getPaint().getTextSize() / 2;
			break;
		case px:
			pix = value;
			break;
		case in:
			pix = value * context.getMetrics().xdpi;
			break;
		case cm:
			// Physical units scale by horizontal dpi: at 254 xdpi, 1 cm is 100 pixels.
			pix = value * context.getMetrics().xdpi / 2.54f;
			break;
		case mm:
			pix = value * context.getMetrics().xdpi / 25.4f;
			break;
		case pt:
			pix = value * context.getMetrics().xdpi / 72;
			break;
		case pc:
			pix = value * context.getMetrics().xdpi / 6;
			break;
		case dp:
			pix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getMetrics());
			break;
		case sp:
			pix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getMetrics());
			break;
		// Percent has no case and converts to 0, so callers must handle it themselves.
		default:
			pix = 0;
			break;
		}
		return pix;
	}

	public Unit getUnit() {
		return unit;
	}

	public float getValue() {
		return value;
	}

}

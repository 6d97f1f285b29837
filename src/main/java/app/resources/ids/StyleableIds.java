/*
 * Public constant int arrays of resource attribute IDs plus int position constants, all
 * compile-time values shared as static fields. The position constants 0 to 2 fall within the three
 * entries of attrsGroupA, and 0 and 1 fall within each two-entry group.
 */
package app.resources.ids;

public final class StyleableIds {
	public static final int[] attrsGroupH = {16842755, 16842961};

	public static final int[] attrsGroupL = {16843173, 16844052};

	public static final int[] attrsGroupK = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

	public static final int[] attrsGroupD = {16842755, 16842960, 16842961};

	public static final int[] attrsGroupC = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903196, 2130903205, 2130903206, 2130903207, 2130903353};

	public static final int[] attrsGroupB = {2130903198, 2130903199, 2130903200, 2130903201, 2130903202, 2130903203, 2130903204};

	public static final int indexFirst = 0;

	public static final int[] attrsGroupA = {16843173, 16843551, 2130903082};

	public static final int indexSecond = 1;

	public static final int indexThird = 2;

	public static final int indexAlt = 0;

	public static final int indexAltSecond = 1;
}

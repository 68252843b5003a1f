// Stand-in for JBox2D 2.0 (not served by any registry): the members this game calls, handing the work to dyn4j.
package org.jbox2d.collision;

/** Box2D collision bits, read live by dyn4j on every pair test. */
public class FilterData implements org.dyn4j.collision.Filter {
	public int categoryBits = 1, maskBits = 0xFFFF, groupIndex;
	@Override public boolean isAllowed(org.dyn4j.collision.Filter f) {
		if (!(f instanceof FilterData)) return true;
		FilterData o = (FilterData) f;
		if (groupIndex == o.groupIndex && groupIndex != 0) return groupIndex > 0;
		return (maskBits & o.categoryBits) != 0 && (categoryBits & o.maskBits) != 0;
	}
}

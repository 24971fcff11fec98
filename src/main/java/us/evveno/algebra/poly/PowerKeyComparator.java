/*
 * Orders expression bases by comparing their string forms, so bases that print alike count as the
 * same key in a sorted map.
 */
package us.evveno.algebra.poly;

import java.util.Comparator;

import us.evveno.function.AbstractExpression;

class PowerKeyComparator implements Comparator {

	public int compareKeys(AbstractExpression base1, AbstractExpression base2) {
		return base1.toString().compareTo(base2.toString());
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareKeys((AbstractExpression)object1, (AbstractExpression)object2);
	}
	
}

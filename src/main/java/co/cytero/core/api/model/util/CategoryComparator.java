/*
 * Sorts categories by their order value. Integer.compare avoids the overflow that subtraction
 * could hit with extreme values.
 */
package co.cytero.core.api.model.util;

import co.cytero.core.api.model.Category;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders categories by their "order" value, lowest first.
 */
public class CategoryComparator implements Comparator<Category>, Serializable {

	@Override
	public int compare(Category a, Category b) {
		// Equal orders give 0, so a stable sort keeps such categories in their arrival order.
		return Integer.compare(a.getOrder(), b.getOrder());
	}
}

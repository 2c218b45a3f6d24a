// Stand-in for the EDB library's EdbTableCondition: the tuples of one table that meet all of its conditions.
package jp.ac.tokushima_u.edb;

import java.util.ArrayList;
import java.util.List;

public class EdbTableCondition {
	private final EdbTable table;
	private final List<EdbCondition> conditions = new ArrayList<>();
	public EdbTableCondition(EdbTable table, EdbCondition condition) {
		this.table = table;
		addCondition(condition);
	}
	public void addCondition(EdbCondition c) {
		if(c != null) conditions.add(c);
	}
	public void addConditions(EdbCondition... cs) {
		for(EdbCondition c : cs) addCondition(c);
	}
	public EdbTable getTable() {
		return table;
	}
	public boolean matches(EdbTuple t) {
		if(!t.getXN().equals(table.getXN())) return false;
		for(EdbCondition c : conditions) {
			if(!c.matches(t)) return false;
		}
		return true;
	}
	public String makeEGCondition() {
		List<String> parts = new ArrayList<>();
		for(EdbCondition c : conditions) parts.add(c.makeEGCondition());
		return table.getXN() + ": " + String.join(" AND ", parts);
	}
}

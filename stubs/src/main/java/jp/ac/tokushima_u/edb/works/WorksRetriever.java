// Stand-in for the EDB library's WorksRetriever: the retrieval of one works table's tuples by conditions, and their sets.
package jp.ac.tokushima_u.edb.works;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTable;
import jp.ac.tokushima_u.edb.EdbTableCondition;
import jp.ac.tokushima_u.edb.EdbTuple;

public abstract class WorksRetriever {
	/** A kind of work: its EID, its name and the name of its summary row. */
	public static class WorkKind {
		public int eid;
		public String name, kname;
		public WorkKind(int eid, String name) {
			this(eid, name, name);
		}
		public WorkKind(int eid, String name, String kname) {
			this.eid = eid;
			this.name = name;
			this.kname = kname;
		}
		public WorkKind(int eid, String name, String shortName, String kname) {
			this(eid, name, kname);
		}
	}
	/** A table: its display name, its XN and its EIDs in the data file's order. */
	public static class TableInfo {
		private static int tables = 0;
		public String name;
		public List<EdbEID> l_all = new ArrayList<>();
		private final EdbTable table;
		public TableInfo(String name, String xn) {
			this.name = name;
			this.table = new EdbTable(xn, ++tables);
		}
		public EdbTable getTable() {
			return table;
		}
		void fill(EDB edb) {
			l_all.clear();
			for(EdbTuple t : edb.getTuples(table.getXN())) l_all.add(t.eid());
		}
	}
	/** The EIDs that the requested conditions match, plus those added or merged in. */
	public static class Retriever {
		private final List<EdbTableCondition> conditions = new ArrayList<>();
		private final LinkedHashSet<EdbEID> result = new LinkedHashSet<>();
		private int retrieved = 0;
		public Retriever() {
		}
		/** A null condition is ignored. */
		public void request(EdbTableCondition condition) {
			if(condition != null) conditions.add(condition);
		}
		public boolean queried() {
			return !conditions.isEmpty();
		}
		public EdbTableCondition getCondition() {
			return conditions.isEmpty() ? null : conditions.get(0);
		}
		/** Adds the tuples that each condition requested since the last retrieve matches. */
		public void retrieve() {
			EDB edb = manager.getEDB();
			for(; retrieved < conditions.size(); retrieved++) {
				EdbTableCondition c = conditions.get(retrieved);
				for(EdbTuple t : edb.getTuples(c.getTable().getXN())) {
					if(c.matches(t)) result.add(t.eid());
				}
			}
		}
		public void add(EdbEID eid) {
			result.add(eid);
		}
		public void merge(Retriever r) {
			result.addAll(r.result);
		}
		public boolean contains(EdbEID eid) {
			return result.contains(eid);
		}
		public List<EdbEID> getResultEIDList() {
			return new ArrayList<>(result);
		}
		/** The latest update among the results, null when none. */
		public EdbDate getLatestUpdateDate() {
			EdbDate latest = null;
			for(EdbEID eid : result) {
				EdbTuple t = manager.getEDB().getTuple(eid);
				EdbDate d = t == null ? null : t.getUpdated();
				if(d != null && (latest == null || latest.compareTo(d) < 0)) latest = d;
			}
			return latest;
		}
	}
	/** A set of EIDs in the order they were added. */
	public static class EIDSet extends LinkedHashSet<EdbEID> {
		public EIDSet() {
		}
		public EIDSet(Collection<EdbEID> eids) {
			super(eids);
		}
	}

	protected static WorksManager manager;
	public static TableInfo tbl_person = new TableInfo("教員", "person");
	public TableInfo tbl;
	protected EDB edb;
	/** The number of years of the term; 0 before initialize. */
	protected int YEARs;

	protected WorksRetriever(TableInfo tbl) {
		this.tbl = tbl;
		if(manager != null) {
			this.edb = manager.getEDB();
			this.YEARs = manager.getYears();
		}
	}
	public static void initialize(WorksManager mgr) {
		manager = mgr;
		tbl_person.fill(mgr.getEDB());
	}
	/** Lists the table's EIDs in tbl.l_all. */
	protected void prefetch(EdbDate2 period, boolean all) {
		tbl.fill(edb);
	}
	protected Retriever[] createRetrievers(int n) {
		Retriever[] rs = new Retriever[n];
		for(int i = 0; i < n; i++) rs[i] = new Retriever();
		return rs;
	}
	protected EIDSet[][] createEIDSets(int years, int kinds) {
		EIDSet[][] sets = new EIDSet[years][kinds];
		for(int y = 0; y < years; y++) {
			for(int k = 0; k < kinds; k++) sets[y][k] = new EIDSet();
		}
		return sets;
	}
	/**
	 * With a language, latin unless it is Japanese (日本語 or Japanese); without one, latin when the
	 * title holds no Japanese characters.
	 */
	protected boolean languageIsLatin(EdbTuple item, String languagePath, String titlePath) {
		for(EdbDatum d : item.seek(languagePath)) {
			String lang = d.makeCaption();
			return !lang.equals("日本語") && !lang.equalsIgnoreCase("Japanese");
		}
		return !item.text(titlePath).matches("(?s).*[\\p{IsHiragana}\\p{IsKatakana}\\p{IsHan}].*");
	}
}

// Stand-in for the EDB library's WorksManager: the term of years, the EDB connection and the shared texts of a works report.
package jp.ac.tokushima_u.edb.works;

import java.io.File;

import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEIDHolder;

public abstract class WorksManager {
	private EDB edb;
	private int firstYear, lastYear;
	private boolean fiscal;
	private File topDir;

	public abstract boolean isOmitted(EdbEIDHolder eh);
	public abstract EdbDoc.Content createHTMLHeader(WorksPage page, String title);
	public abstract EdbDoc.Content createHTMLFooter(WorksPage page);

	public EDB getEDB() {
		return edb;
	}
	protected void setEDB(EDB edb) {
		this.edb = edb;
	}
	/** The years first..last; a fiscal year y runs y-04-01..(y+1)-03-31, a civil year y-01-01..y-12-31. */
	protected void setTerm(int first, int last, boolean fiscal) {
		this.firstYear = first;
		this.lastYear = last;
		this.fiscal = fiscal;
	}
	protected void setTopDir(File dir) {
		this.topDir = dir;
	}
	public int getYears() {
		return lastYear - firstYear + 1;
	}
	public int y2year(int i) {
		return firstYear + i;
	}
	public EdbDate y2begin(int i) {
		return fiscal ? new EdbDate(y2year(i), 4, 1) : new EdbDate(y2year(i), 1, 1);
	}
	public EdbDate y2end(int i) {
		return fiscal ? new EdbDate(y2year(i) + 1, 3, 31) : new EdbDate(y2year(i), 12, 31);
	}
	public EdbDate2 y2period(int i) {
		return new EdbDate2(y2begin(i), y2end(i));
	}
	/** The whole term. */
	public EdbDate2 getPeriod() {
		return new EdbDate2(y2begin(0), y2end(getYears() - 1));
	}
	public String year_mode_string() {
		return fiscal ? "年度" : "年";
	}
	/** For example 2004年度. */
	public String year2name(int year) {
		return year + year_mode_string();
	}
	/** The year in the Japanese era, for example 平成16年度. */
	public String year2name_ja(int year) {
		String era = "昭和";
		int first = 1926;
		if(year >= 2019) {
			era = "令和";
			first = 2019;
		} else if(year >= 1989) {
			era = "平成";
			first = 1989;
		}
		return era + (year == first ? "元" : "" + (year - first + 1)) + year_mode_string();
	}
	/** Widens a partial date (month or day 0) to the first or last day it can mean; open ends stay open. */
	public EdbDate2 periodExpand(EdbDate2 p) {
		EdbDate f = p.getDateFrom(), t = p.getDateTo();
		if(f.intValue() != EdbDate.OPEN_START && (f.month() == 0 || f.day() == 0)) {
			f = new EdbDate(f.year(), Math.max(f.month(), 1), 1);
		}
		if(t.intValue() != EdbDate.OPEN_END && (t.month() == 0 || t.day() == 0)) {
			int m = t.month() == 0 ? 12 : t.month();
			t = new EdbDate(t.year(), m, java.time.YearMonth.of(t.year(), m).lengthOfMonth());
		}
		return new EdbDate2(f, t);
	}
	/** The text from〜to of p; an open end is left empty. */
	public EdbDoc.Content createPeriodContent(EdbDate2 whole, EdbDate2 p) {
		return new EdbDoc.Text(p.toString());
	}
	/** The date; empty for null. */
	public EdbDoc.Content createDateContent(EdbDate d) {
		return new EdbDoc.Text(d == null ? "" : d.toString());
	}
	/** The label of the 欧文 (latin) count. */
	public EdbDoc.Content createLatinDescription(boolean inBrackets) {
		return new EdbDoc.Text(inBrackets ? "(欧文)" : "欧文");
	}
	/** The 欧文 (latin) count. */
	public EdbDoc.Content createLatinValue(int n) {
		return new EdbDoc.Text("(" + n + ")");
	}
}

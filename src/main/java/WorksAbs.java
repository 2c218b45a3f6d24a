/*
 * Collects, merges and renders counts of works for a person or organization subject, keeping four
 * parallel Works arrays that each hold an Article, Patent, Prize and SocialActivity collector in
 * that fixed order. Callers go through requestWorks and then classifyWorks; each runs at most once
 * per instance through atomic flags that resetWorks clears, and classifyWorks triggers
 * requestWorks itself. Organizations fold in other bodies through mergeOrganizationWorks and
 * mergePersonWorks, which pair entries by index, so every array must keep the same kind order. The
 * rendering methods read the shared static manager for the year range and write each table twice:
 * HTML rows for the page and flat rows in fmt_truss.
 */
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ac.tokushima_u.db.common.TaskWorkers;
import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTuple;
import jp.ac.tokushima_u.edb.doc.HTML;
import jp.ac.tokushima_u.edb.works.AffiliatePeriod;
import jp.ac.tokushima_u.edb.works.WorksBody;
import jp.ac.tokushima_u.edb.works.WorksManager;
import jp.ac.tokushima_u.edb.works.WorksPage;

/**
 * Behaviour is chosen with instanceof checks for PWorks and OWorks; for any other subclass
 * requestWorks and classifyWorks only set their flags.
 */
public abstract class WorksAbs extends WorksBody 
{
	EDB edb;
	EdbTuple subject;
	String caption, longCaption;

	/**
	 * All four are built identically by resetWorks; printOSummaryContent labels their rows (本務)
	 * for r_works, 本務+組織 for or_works, (本務+併任) for p_works and 本務+併任+組織 for op_works.
	 */
	Works[] r_works, p_works, or_works, op_works;

	/**
	 * Shared by all instances and null until assigned elsewhere; the summary and header methods
	 * dereference it for the year count and year labels, so it must be set before rendering.
	 */
	static WorksManager manager = null;
	WorksPage mainPage;
	/**
	 * Thin TaskWorkers subclass: the first constructor passes a null parent, the second passes p,
	 * and both pass the count n.
	 */
	static class EvaluateManager extends TaskWorkers
	{
		EvaluateManager(WorksManager mgr, int n)
		{
			super(null, n);
		}
		EvaluateManager(TaskWorkers p, WorksManager mgr, int n)
		{
			super(p, n);
		}
	}
	static EvaluateManager evaluateManager = null;

	@Override
	public CharSequence getCaption()
	{
		return caption;
	}
	@Override
	public CharSequence getLongCaption()
	{
		return longCaption;
	}	
	@Override
	public WorksPage getMainPage()
	{
		return mainPage;
	}
	/**
	 * Combined format of F_WP and F_USS, used for every non-HTML row that the summary, person-list
	 * and profile methods write.
	 */
	static WorksPage.FMT fmt_truss = 
		new WorksPage.FMT(new WorksPage.FMT[]{WorksPage.F_WP,WorksPage.F_USS});

	int numberOfPersons, numberOfRPersons;
	/**
	 * Summed months of affiliation; printOSummaryContent divides them by 12 to show person-years.
	 */
	double personMonths, rpersonMonths;
	
	EdbDate2 period;
	@Override
	public EdbDate2 getPeriod()
	{
		return this.period;
	}

	AtomicBoolean pageIsCreated = new AtomicBoolean();

	/**
	 * Each flag doubles as the monitor for its phase, so concurrent callers request and classify
	 * at most once between resets.
	 */
	AtomicBoolean requested = new AtomicBoolean();
	AtomicBoolean classified = new AtomicBoolean();

	/**
	 * Captions stay null when s is null; otherwise makeCaption(2) fills caption and makeCaption(1)
	 * fills longCaption.
	 */
	WorksAbs(WorksManager mgr, EdbTuple s)
	{
		super(mgr);
		this.edb = mgr.getEDB();
		this.subject = s;
		if(this.subject != null) {
			this.caption = this.subject.makeCaption(2);
			this.longCaption = this.subject.makeCaption(1);
		}
		resetWorks();
	}
	/**
	 * Swaps in fresh collectors for all four arrays and clears both flags, so the next
	 * request/classify pass starts over.
	 */
	void resetWorks()
	{
		r_works = new Works[]{new Works.Article(), new Works.Patent(), new Works.Prize(), new Works.SocialActivity()};
		p_works = new Works[]{new Works.Article(), new Works.Patent(), new Works.Prize(), new Works.SocialActivity()};
		or_works = new Works[]{new Works.Article(), new Works.Patent(), new Works.Prize(), new Works.SocialActivity()};
		op_works = new Works[]{new Works.Article(), new Works.Patent(), new Works.Prize(), new Works.SocialActivity()};
		requested.set(false);
		classified.set(false);
	}
	@Override
	public void requestWorks()
	{
		// getAndSet inside the lock lets only the first caller issue requests; later callers wait
		// for the lock and then return, so they never proceed while requests are half issued.
		synchronized(requested) {
			if(requested.getAndSet(true)) {
				return;
			}
			// A person requests only its p_works; an organization requests all four arrays,
			// passing false to r_works and p_works but using the two-argument request for or_works
			// and op_works.
			if(this instanceof PWorks) {
				for(int w = 0; w < p_works.length; w++) {
					p_works[w].request(period, subject);
				}
			} else if(this instanceof OWorks) {
				for(int w = 0; w < r_works.length; w++) {
					r_works[w].request(period, subject, false);
				}
				for(int w = 0; w < p_works.length; w++) {
					p_works[w].request(period, subject, false);
				}
				for(int w = 0; w < or_works.length; w++) {
					or_works[w].request(period, subject);
				}
				for(int w = 0; w < op_works.length; w++) {
					op_works[w].request(period, subject);
				}
			}
		}
	}
	@Override
	public void retrieveWorks()
	{
		// do nothing
	}
	@Override
	public void classifyWorks()
	{
		// Requests must exist before classification; since requestWorks returns at once after its
		// first run, calling it here costs little.
		requestWorks();
		synchronized(classified) {
			if(classified.getAndSet(true)) {
				return;
			}
			if(this instanceof PWorks) {
				for(int w = 0; w < p_works.length; w++) {
					p_works[w].classify();
				}
			} else if(this instanceof OWorks) {
				for(int w = 0; w < r_works.length; w++) {
					r_works[w].classify();
				}
				for(int w = 0; w < p_works.length; w++) {
					p_works[w].classify();
				}
				for(int w = 0; w < or_works.length; w++) {
					or_works[w].classify();
				}
				for(int w = 0; w < op_works.length; w++) {
					op_works[w].classify();
				}
			}
		}
	}

	/**
	 * These helpers fan one phase out over child bodies; the request and classify helpers skip
	 * null entries.
	 */
	public void requestWorks(Collection<? extends WorksBody> bodies)
	{
		for(WorksBody body : bodies) {
			if(body != null) body.requestWorks();
		}
	}
	public void retrieveWorks(Collection<? extends WorksBody> bodies)
	{
		for(WorksBody body : bodies) {
			body.retrieveWorks();
		}
	}
	public void classifyWorks(Collection<? extends WorksBody> bodies)
	{
		for(WorksBody body : bodies) {
			if(body != null) body.classifyWorks();
		}
	}

	/**
	 * Adds another organization's data array by array and kind by kind, limited to peri; index w
	 * pairs the same kind because resetWorks builds every array in the same order.
	 */
	void mergeOrganizationWorks(OWorks e, EdbDate2 peri)
	{
		for(int w = 0; w < r_works.length; w++) {
			r_works[w].merge(e.r_works[w], peri);
		}
		for(int w = 0; w < p_works.length; w++) {
			p_works[w].merge(e.p_works[w], peri);
		}
		for(int w = 0; w < or_works.length; w++) {
			or_works[w].merge(e.or_works[w], peri);
		}
		for(int w = 0; w < op_works.length; w++) {
			op_works[w].merge(e.op_works[w], peri);
		}
	}
	
	void mergePersonWorks(PWorks e, boolean regular, EdbDate2 peri)
	{
		// Classifying the person first also issues its requests, so its p_works are complete
		// before they are merged.
		e.classifyWorks();
		// A regular member's p_works go into all four arrays; a non-regular member's only into
		// p_works and op_works, so r_works and or_works hold regular members alone.
		if(regular) {
			for(int w = 0; w < r_works.length; w++) {
				r_works[w].merge(e.p_works[w], peri);
			}
			for(int w = 0; w < p_works.length; w++) {
				p_works[w].merge(e.p_works[w], peri);
			}
			for(int w = 0; w < or_works.length; w++) {
				or_works[w].merge(e.p_works[w], peri);
			}
			for(int w = 0; w < op_works.length; w++) {
				op_works[w].merge(e.p_works[w], peri);
			}
		} else {
			for(int w = 0; w < p_works.length; w++) {
				p_works[w].merge(e.p_works[w], peri);
			}
			for(int w = 0; w < op_works.length; w++) {
				op_works[w].merge(e.p_works[w], peri);
			}
		}
	}

	/**
	 * For each kind, writes a detail page and returns the summary rows; works supplies the counts,
	 * and pworks, when not null, is the companion array handed to printDetail and createSummary at
	 * the same index.
	 */
	private EdbDoc.Content createSummaryWorksSub(WorksPage page, UDict dict,
		boolean all, boolean regular,
		Works[] works, Works[] pworks
	)
	{
		EdbDoc.Container container = new EdbDoc.Container();
		for(int w = 0; w < works.length; w++) {
			// The detail page name is the parent filename, "-", the table's XN and "-r" in the
			// regular view; e.g. parent "org" and XN "paper" give "org-paper-r".
			WorksPage wpage = new WorksPage(this.edb,
				page.getDir0(), page.getDepth(), page.getFilename()+"-"+works[w].tbl.getTable().getXN()+ (regular ? "-r" : ""));
			if(wpage.open(caption + " (詳細)", WorksPage.F_HTML)) {
				wpage.print(WorksPage.F_HTML, new EdbDoc.Text("期間: "));
				if(subject != null) {
					wpage.print(WorksPage.F_HTML, EdbDoc.RawText.NewLine);
					wpage.print(WorksPage.F_HTML, wpage.createLinkToEdbClient(subject, 1));
					wpage.print(WorksPage.F_HTML, wpage.createLinkToEDB(subject, 1));
				}
				wpage.print(WorksPage.F_HTML, HTML.HorizontalRule);
				// EOI is cleared before and after, so the persons marked from
				// m_personAffiliatePeriod (those affiliated as REGULAR or MEMBER, per regular)
				// apply only to this detail page.
				wpage.clearEOI();
				for(Map.Entry<EdbEID,AffiliatePeriod> ent : m_personAffiliatePeriod.entrySet()) {
					if(ent.getValue().affiliated(regular ? AffiliatePeriod.Type.REGULAR : AffiliatePeriod.Type.MEMBER)) {
						wpage.addEOI(ent.getKey());
					}
				}
				works[w].printDetail(wpage, period, all, pworks != null ? pworks[w] : null);
				wpage.clearEOI();
				wpage.close();
			}
			// The summary row is added even when the detail page failed to open.
			container.add(works[w].createSummary(page, wpage, dict, regular, period, all, pworks != null ? pworks[w] : null));
		}
		return container;
	}

	EdbDoc.Content createSummaryWorks(WorksPage page, UDict dict,
		boolean all, boolean regular
	)
	{
		// A person gets one header row with a cell per year plus 合計; an organization also gets a
		// second row that splits each year and the total into 教員のみ and +組織.
		int targetYears = manager.getYears();
		EdbDoc.Container table = EdbDoc.createTable(new HTML.Attr("border", "1"), HTML.Attr.Width_p100, new HTML.Attr("cellspacing", "0"));
		if(this instanceof PWorks) {
			EdbDoc.Container row1 = EdbDoc.createTableRow().bgc(WorksPage.GRAY);
			row1.add(EdbDoc.createCell(1, 2, "" + manager.year_mode_string(), EdbDoc.CellType.Header));
			for(int y = 0; y < targetYears; y++) {
				final int year = manager.y2year(y);
				row1.add(EdbDoc.createCell(new EdbDoc.Text(
						manager.year2name(year)+"\n"+"("+manager.year2name_ja(year)+")"),
					EdbDoc.CellType.Header, EdbDoc.TextSize.p90));
			}
			row1.add(EdbDoc.createCell("合計", EdbDoc.CellType.Header));
			table.add(row1);
			table.add(createSummaryWorksSub(page, dict, all, regular, p_works, null));
		} else {
			EdbDoc.Container row1 = EdbDoc.createTableRow().bgc(WorksPage.GRAY);
			row1.add(EdbDoc.createCell(2, 2, manager.year_mode_string(), EdbDoc.CellType.Header));
			for(int y = 0; y < targetYears; y++) {
				final int year = manager.y2year(y);
				row1.add(EdbDoc.createCell(1, 2, new EdbDoc.Text(manager.year2name(year)+"("+manager.year2name_ja(year)+")"), EdbDoc.CellType.Header, EdbDoc.TextSize.p90));
			}
			row1.add(EdbDoc.createCell(1, 2, "合計", EdbDoc.CellType.Header));
			EdbDoc.Container row2 = EdbDoc.createTableRow().bgc(WorksPage.GRAY);
			// targetYears+1 iterations: one pair of subheaders per year plus one pair for the
			// total column.
			for(int y = 0; y < targetYears+1; y++) {
				row2.add(EdbDoc.createCell(new EdbDoc.Text("教員のみ"), EdbDoc.CellType.Header, EdbDoc.TextSize.p90),
					EdbDoc.createCell(new EdbDoc.Text("+組織"), EdbDoc.CellType.Header, EdbDoc.TextSize.p90));
			}
			table.add(row1, row2);
			// For an organization the with-organization array supplies the counts and the
			// teacher-only array is the companion: or_works with r_works when regular, op_works
			// with p_works otherwise.
			table.add(createSummaryWorksSub(page, dict, all, regular, regular ? or_works : op_works, regular ? r_works : p_works));
		}
		return table;
	}

	/**
	 * Clips peri to this.period and counts the calendar months between the clipped ends, both
	 * inclusive, ignoring days. Example: period 2005-04..2010-03 and peri 2004-01..2006-06 clip to
	 * 2005-04..2006-06, giving (2006-2005)*12 + 6 - 4 + 1 = 15.
	 */
	double getOverlapMonths(EdbDate2 peri)
	{
		EdbDate from = peri.getDateFrom();
		EdbDate to = peri.getDateTo();

		if(from.compareTo(period.getDateFrom()) < 0) {
			from = period.getDateFrom();
		}
		if(to.compareTo(period.getDateTo()) > 0) {
			to = period.getDateTo();
		}
		// No overlap, or clipped ends on the same date, yields 0.
		if(from.compareTo(to) >= 0) {
			return 0;
		}
		double months = (to.year()-from.year()) * 12.0;
		double m = to.month();
		// Month values outside 1..12 are clamped into that range before they are added or
		// subtracted.
		if(m <= 0) {
			m = 1;
		}
		if(m >= 12) {
			m = 12;
		}
		months += m;
		m = from.month();
		if(m <= 0) {
			m = 1;
		}
		if(m >= 12) {
			m = 12;
		}
		months -= m;
		months += 1; // include both terminal months.
		return months;
	}
	
	/**
	 * Returns null when the page cannot be opened; otherwise writes a regular-only section and a
	 * regular-plus-concurrent section and returns the closed page.
	 */
	protected WorksPage printPersonList(WorksPage ppage, Map<EdbEID,AffiliatePeriod> m_ap)
	{
		WorksPage page = new WorksPage(edb, ppage.getDir0(), ppage.getDepth(), ppage.getFilename()+"-person");
		if(!page.open(caption + " (教員集計)", WorksPage.F_HTML, WorksPage.F_USS)) {
			return null;
		}
		page.tableStart(fmt_truss, "本務教員", 0, 0);
		printPersonListSub(page, m_ap, AffiliatePeriod.Type.REGULAR);
		page.tableEnd(fmt_truss);
		page.tableStart(fmt_truss, "本務+併任教員", 0, 0);
		printPersonListSub(page, m_ap, AffiliatePeriod.Type.MEMBER);
		page.tableEnd(fmt_truss);
		page.close();
		return page;
	}
	protected void printPersonListSub(WorksPage page, Map<EdbEID,AffiliatePeriod> m_ap, AffiliatePeriod.Type type)
	{
		int targetYears = manager.getYears();
		if(type == AffiliatePeriod.Type.REGULAR) {
			page.print(WorksPage.F_HTML, EdbDoc.createHeading(3, "本務教員", HTML.Attr.v_id("regular")));
		} else {
			page.print(WorksPage.F_HTML, EdbDoc.createHeading(3, "本務+併任教員", HTML.Attr.v_id("teacher")));
		}
		// With an empty map only the heading is written.
		if(m_ap.size() > 0) {
			page.htmlPuts("<table border=\"1\" width=\"100%\" cellspacing=\"0\">\n");
			EdbDoc.Container head = EdbDoc.createTableHead();
			EdbDoc.Container row = EdbDoc.createTableRow().bgc(WorksPage.GRAY);
			row.add(EdbDoc.createCell(2, 1, "氏名"));
			row.add(EdbDoc.createCell(2, 1, "肩書"));
			row.add(EdbDoc.createCell(2, 1, "学位"));
			row.add(EdbDoc.createCell(2, 1, "在籍期間"));
			row.add(EdbDoc.createCell(2, 1, "在籍\n月数"));
			// Each kind heads a block of targetYears+1 columns, one per year and a total, matching
			// the year labels in row1 below.
			for(int w = 0; w < p_works.length; w++) {
				EdbDoc.Container cell = EdbDoc.createCell(1, targetYears+1, p_works[w].tbl.name);
				if(p_works[w].checkLatin) {
					cell.add(HTML.RawText.NBSpace, manager.createLatinDescription(false));
				}
				row.add(cell);
			}
			row.add(EdbDoc.createCell(2, 1, "最終更新"));
			head.add(row);
			EdbDoc.Container row1 = EdbDoc.createTableRow().bgc(WorksPage.GRAY);
			for(int w = 0; w < p_works.length; w++) {
				for(int y = 0; y < targetYears; y++) {
					row1.add(EdbDoc.createCell(""+manager.y2year(y)));
				}
				row1.add(EdbDoc.createCell("合計"));
			}
			head.add(row1);
			page.print(WorksPage.F_HTML, head);
			// row2 goes only to fmt_truss as flat column names, such as tbl.name + "." + year and
			// tbl.name + ".合計".
			EdbDoc.Container row2 = EdbDoc.createTableRow();
			row2.add(EdbDoc.createCell("EID"));
			row2.add(EdbDoc.createCell("氏名"));
			row2.add(EdbDoc.createCell("肩書"));
			row2.add(EdbDoc.createCell("学位"));
			row2.add(EdbDoc.createCell("在籍期間"));
			row2.add(EdbDoc.createCell("在籍月数"));
			for(int w = 0; w < p_works.length; w++) {
				for(int y = 0; y < targetYears; y++) {
					row2.add(EdbDoc.createCell(p_works[w].tbl.name+"."+manager.y2year(y)));
				}
				row2.add(EdbDoc.createCell(p_works[w].tbl.name+".合計"));
			}
			row2.add(EdbDoc.createCell("最終更新"));
			page.print(fmt_truss, row2);
			// Rows follow the order of Works.tbl_person.l_all, not map order; persons missing from
			// m_ap, not affiliated as type, or without a PWorks are skipped.
			for(EdbEID peid : Works.tbl_person.l_all) {
				AffiliatePeriod ap = m_ap.get(peid);
				if(ap == null || !ap.affiliated(type)) {
					continue;
				}
				PWorks person = PWorks.getPWorks(peid);
				if(person == null) {
					continue;
				}
				person.printDetail(page, this);
			}
			page.htmlPuts("</table>\n");
		}
	}

	protected WorksPage printPersonProfile(WorksPage ppage, Map<EdbEID,AffiliatePeriod> m_ap)
	{
		WorksPage page = new WorksPage(edb, ppage.getDir0(), ppage.getDepth(), ppage.getFilename()+"-PROFILE");
		if(!page.open(caption + " (教員構成)", WorksPage.F_HTML, WorksPage.F_USS)) {
			return null;
		}
		page.tableStart(fmt_truss, "本務教員", 0, 0);
		printPersonProfileSub(page, m_ap, AffiliatePeriod.Type.REGULAR);
		page.tableEnd(fmt_truss);
		page.tableStart(fmt_truss, "本務+併任教員", 0, 0);
		printPersonProfileSub(page, m_ap, AffiliatePeriod.Type.MEMBER);
		page.tableEnd(fmt_truss);
		page.close();
		return page;
	}
	/**
	 * The column-name row goes to fmt_truss before the heading; person rows then follow m_ap's
	 * iteration order, skipping entries the same way as the person list.
	 */
	protected void printPersonProfileSub(WorksPage page, Map<EdbEID,AffiliatePeriod> m_ap, AffiliatePeriod.Type type)
	{
		String[] csv_columns = {
			"EID", "職員番号", "氏名", "専門分野",
			"2006.5.1肩書", "2006.5.1学位", "2006.5.1年齢", "2006.5.1種別",
			"2007.5.1肩書", "2007.5.1学位", "2007.5.1年齢", "2007.5.1種別",
			"性別", "生年月日",
		};
		EdbDoc.Container row = EdbDoc.createTableRow();
		for(String cn : csv_columns) {
			row.add(EdbDoc.createCell(cn));
		}
		page.print(fmt_truss, row);
		if(type == AffiliatePeriod.Type.REGULAR) {
			page.print(WorksPage.F_HTML, EdbDoc.createHeading(3, "本務教員", HTML.Attr.v_id("regular")));
		} else {
			page.print(WorksPage.F_HTML, EdbDoc.createHeading(3, "本務+併任教員", HTML.Attr.v_id("teacher")));
		}
		if(m_ap.size() > 0) {
			page.htmlPuts("<table border=\"1\" width=\"100%\" cellspacing=\"0\" style=\"font-size:small\">\n");
			for(Map.Entry<EdbEID,AffiliatePeriod> ent : m_ap.entrySet()) {
				final EdbEID peid = ent.getKey();
				AffiliatePeriod ap = ent.getValue();
				if(ap == null || !ap.affiliated(type)) {
					continue;
				}
				PWorks person = PWorks.getPWorks(peid);
				if(person == null) {
					continue;
				}
				person.printProfile(page);
			}
			page.htmlPuts("</table>\n");
		}
	}
	/**
	 * Writes two HTML header rows (kind names spanning their year and total columns, then the year
	 * labels) and one flattened fmt_truss row with names like tbl.name(year).
	 */
	void printOSummaryHeader(final WorksPage page)
	{
		int targetYears = manager.getYears();
		EdbDoc.Container html_row = EdbDoc.createTableRow(EdbDoc.TextSize.p90).bgc(WorksPage.GRAY);
		EdbDoc.Container truss_row = EdbDoc.createTableRow();
		html_row.add(EdbDoc.createCell(2, 1, "組織", EdbDoc.CellType.Header));
		truss_row.add(EdbDoc.createCell("組織"));
		html_row.add(EdbDoc.createCell(2, 1, "期間", EdbDoc.CellType.Header));
		truss_row.add(EdbDoc.createCell("期間"));
		html_row.add(EdbDoc.createCell(2, 1, "教員数\n(人年)", EdbDoc.CellType.Header));
		truss_row.add(EdbDoc.createCell("教員数(人年)"));
		for(int w = 0; w < p_works.length; w++) {
			EdbDoc.Container cell = EdbDoc.createCell(1, targetYears + 1, p_works[w].tbl.name, EdbDoc.CellType.Header);
			if(p_works[w].checkLatin) {
				cell.add(HTML.RawText.NBSpace, manager.createLatinDescription(false));
			}
			html_row.add(cell);
		}
		page.print(WorksPage.F_HTML, html_row);
		html_row = EdbDoc.createTableRow(EdbDoc.TextSize.p90).bgc(WorksPage.GRAY);
		for(int w = 0; w < p_works.length; w++) {
			for(int y = 0; y < targetYears; y++) {
				html_row.add(EdbDoc.createCell(""+manager.y2year(y), EdbDoc.CellType.Header));
			}
			html_row.add(EdbDoc.createCell("合計", EdbDoc.CellType.Header));
		}
		page.print(WorksPage.F_HTML, html_row);
		if(page != null) {
			for(int w = 0; w < p_works.length; w++) {
				for(int y = 0; y < targetYears; y++) {
					truss_row.add(EdbDoc.createCell(p_works[w].tbl.name+"("+manager.y2year(y)+")"));
				}
				truss_row.add(EdbDoc.createCell("合計"));
			}
		}
		page.print(fmt_truss, truss_row);
	}
	void printOSummaryContent(WorksPage page, WorksAbs wa)
	{
		printOSummaryContent(page, wa, null, false);
	}
	/**
	 * Builds one block of cells per kind, one cell per year and then a gray total; each cell
	 * carries the count and, when checkLatin is set, the Latin count, in both formats.
	 */
	EdbDoc.Container createOSummaryContentSub(WorksPage page, WorksAbs wa, Works[] works)
	{
		EdbDoc.Container html_container = EdbDoc.createTableRow();
		EdbDoc.Container truss_container = EdbDoc.createTableRow();
		int targetYears = manager.getYears();
		for(int w = 0; w < works.length; w++) {
			for(int y = 0; y < targetYears; y++) {
				EdbDoc.Container html_cell = EdbDoc.createCell(), truss_cell = EdbDoc.createCell();
				// A year outside wa.period still gets an empty cell, so the columns stay aligned
				// with the header.
				if(wa.period.isOverlap(new EdbDate2(manager.y2begin(y), manager.y2end(y)))) {
					html_cell.add(new EdbDoc.IntegerText(works[w].getSumOfYear(y)).add(EdbDoc.TextWeight.Bold));
					truss_cell.addText(""+works[w].getSumOfYear(y));
					if(works[w].checkLatin) {
						html_cell.add(EdbDoc.Text.NewLine, manager.createLatinValue(works[w].getLatinSumOfYear(y)));
						truss_cell.addText(" ("+works[w].getLatinSumOfYear(y)+")");
					}
				}
				html_container.add(html_cell);
				truss_container.add(truss_cell);
			}
			EdbDoc.Container html_cell = EdbDoc.createCell().bgc(WorksPage.GRAY), truss_cell = EdbDoc.createCell();
			html_cell.add(new EdbDoc.IntegerText(works[w].getSum()).add(EdbDoc.TextWeight.Bold));
			truss_cell.addText(""+works[w].getSum());
			if(works[w].checkLatin) {
				html_cell.add(EdbDoc.Text.NewLine, manager.createLatinValue(works[w].getLatinSum()));
				truss_cell.addText(" ("+works[w].getLatinSum()+")");
			}
			html_container.add(html_cell);
			truss_container.add(truss_cell);
		}
		// The HTML row is wrapped by limitFMT for F_HTML and the truss row for fmt_truss;
		// printOSummaryContent appends this one container to both its HTML and truss rows.
		return new EdbDoc.Container(page.limitFMT(WorksPage.F_HTML, html_container), page.limitFMT(fmt_truss, truss_container));
	}
	/**
	 * Prints four HTML rows for wa (r_works, or_works, p_works, op_works) but a single fmt_truss
	 * row that gathers all four groups and is printed last; a valid cap replaces wa.caption, and
	 * big sets the p95 text size.
	 */
	void printOSummaryContent(WorksPage page, WorksAbs wa, String cap, boolean big)
	{
		EdbDoc.Container truss_row = EdbDoc.createTableRow();
		EdbDoc.Container html_row = EdbDoc.createTableRow(big ? EdbDoc.TextSize.p95 : null);
		// The 4 matches the four HTML rows this method prints for wa.
		html_row.add(EdbDoc.createCell(4,1,page.createLinkTo(wa.mainPage,null,null,TextUtility.textIsValid(cap) ? cap : wa.caption), EdbDoc.TextWeight.Bold, EdbDoc.TextAlign.Left));
		truss_row.add(EdbDoc.createCell(TextUtility.textIsValid(cap) ? cap : wa.caption));
		html_row.add(EdbDoc.createCell(4,1,manager.createPeriodContent(this.period, wa.period)));
		truss_row.add(EdbDoc.createCell(manager.createPeriodContent(this.period, wa.period)));
		// Person-years are months divided by 12; e.g. an rpersonMonths of 18 shows as 1.5.
		html_row.add(EdbDoc.createCell().add(new EdbDoc.Text("(本務)"), new EdbDoc.RealText(1, wa.rpersonMonths/12.0)));
		truss_row.add(EdbDoc.createCell(new EdbDoc.RealText(1, wa.rpersonMonths/12.0)));
		EdbDoc.Container con = createOSummaryContentSub(page, wa, wa.r_works);
		page.print(WorksPage.F_HTML, html_row.add(con));
		truss_row.add(con);
		html_row = EdbDoc.createTableRow(EdbDoc.TextAlign.Center, big ? EdbDoc.TextSize.p95 : null).bgc(WorksPage.LightGRAY);
		html_row.add(EdbDoc.createCell(new EdbDoc.Text("本務+組織"), EdbDoc.TextSize.p80));
		con = createOSummaryContentSub(page, wa, wa.or_works);
		page.print(WorksPage.F_HTML, html_row.add(con));
		truss_row.add(con);
		html_row = EdbDoc.createTableRow(EdbDoc.TextAlign.Center, big ? EdbDoc.TextSize.p95 : null);
		html_row.add(EdbDoc.createCell().add(new EdbDoc.Text("(本務+併任)"), new EdbDoc.RealText(1, wa.personMonths/12.0)));
		truss_row.add(EdbDoc.createCell(new EdbDoc.RealText(1, wa.personMonths/12.0)));
		con = createOSummaryContentSub(page, wa, wa.p_works);
		page.print(WorksPage.F_HTML, html_row.add(con));
		truss_row.add(con);
		html_row = EdbDoc.createTableRow(EdbDoc.TextAlign.Center, big ? EdbDoc.TextSize.p95 : null).bgc(WorksPage.LightGRAY);
		html_row.add(EdbDoc.createCell(new EdbDoc.Text("本務+併任+組織"), EdbDoc.TextSize.p80));
		con = createOSummaryContentSub(page, wa, wa.op_works);
		page.print(WorksPage.F_HTML, html_row.add(con));
		truss_row.add(con);
		page.print(fmt_truss, truss_row);
	}
}

/*
 * Tracks one person's works totals over a fixed period and renders them as table rows and a
 * personal summary page. Instances are cached per EID in a shared static map: createPWorks builds
 * and registers them, and getPWorks only looks them up. evaluate builds the person's main page
 * once, guarded by the inherited pageIsCreated flag. printDetail and printProfile then add rows to
 * a caller's page in two parallel forms, a styled HTML row and a plain row for fmt_truss. Both
 * warn when evaluate has not yet run, because their rows link to mainPage.
 */
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.ac.tokushima_u.db.logistics.Logistics;
import jp.ac.tokushima_u.db.logistics.PA;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbDoc.Attribute;
import jp.ac.tokushima_u.edb.EdbDoc.AttributeSpi;
import jp.ac.tokushima_u.edb.EdbDoc.CellType;
import jp.ac.tokushima_u.edb.EdbDoc.Container;
import jp.ac.tokushima_u.edb.EdbDoc.Content;
import jp.ac.tokushima_u.edb.EdbDoc.RawText;
import jp.ac.tokushima_u.edb.EdbDoc.RealText;
import jp.ac.tokushima_u.edb.EdbDoc.Text;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTuple;
import jp.ac.tokushima_u.edb.doc.HTML;
import jp.ac.tokushima_u.edb.tuple.EdbPerson;
import jp.ac.tokushima_u.edb.works.AffiliatePeriod;
import jp.ac.tokushima_u.edb.works.WorksManager;
import jp.ac.tokushima_u.edb.works.WorksPage;

public class PWorks extends WorksAbs {

	/**
	 * Starts as EdbEID.NULL and is replaced by the person's EID in the constructor.
	 */
	EdbEID eid = EdbEID.NULL;
	/**
	 * Guarded by synchronizing on the map itself. Nothing here removes entries, so a later
	 * createPWorks call for the same EID returns the first instance, keeping its original period.
	 */
	private static Map<EdbEID, PWorks> hm_pworks = new HashMap<EdbEID, PWorks>();

	PWorks(WorksManager mgr, EdbPerson p, EdbDate2 peri) {
		super(mgr, p);
		this.eid = p.eid();
		period = peri.duplicate();
		// Records the whole period as a REGULAR affiliation for this person in the inherited
		// per-person map.
		AffiliatePeriod ap = new AffiliatePeriod(mgr);
		ap.add(AffiliatePeriod.Type.REGULAR, period);
		m_personAffiliatePeriod.put(this.eid, ap);
	}

	static PWorks createPWorks(WorksManager mgr, EdbEID eid, EdbDate2 peri) {
		// Uses the static manager rather than mgr, and checks before taking the lock.
		if (manager.isOmitted(eid)) return null;
		PWorks pw;
		synchronized(hm_pworks) {
			// The lookup, the person checks and the insertion share one synchronized block, so two
			// threads cannot build two instances for the same EID.
			pw = hm_pworks.get(eid);
			if (pw != null) return pw;
			EdbPerson p = mgr.getEDB().getPerson(eid);
			if (p == null) return null;
			// A person whose own date range misses the requested period gets null. Null results
			// are not cached, so a later call repeats these checks.
			if (!EdbDate.isOverlap(peri.getDateFrom(), peri.getDateTo(),
					p.getDateFrom(),  p.getDateTo())) return null;
			pw = new PWorks(mgr, p, peri);
			hm_pworks.put(eid, pw);
		}
		return pw;
	}

	static PWorks getPWorks(EdbEID eid) {
		// Returns only an instance that createPWorks already made; null if the EID is omitted, was
		// never created or was rejected.
		if (manager.isOmitted(eid)) return null;
		synchronized(hm_pworks) {
			return hm_pworks.get(eid);
		}
	}

	boolean hasDoctoralDegree() {
		EdbPerson p = edb.getPerson(eid);
		if (p == null) return false;
		// Only this single degree value counts; any other degree, valid or not, gives false.
		if (p.getDegree().equals(10349)) {
			return true;
		}
		return false;
	}

	void printDetail(WorksPage page, WorksAbs oe) {
		// Only a warning: the row is still built.
		if (!pageIsCreated.get())
			System.err.println("Warning: page is not created." + subject.eid());
		EdbPerson p = edb.getPerson(eid);
		if (p == null) return;
		// Two rows are filled in step; the truss row alone starts with the numeric EID. Shared
		// cells such as titleCell go into both rows.
		EdbDoc.Container html_row = EdbDoc.createTableRow(EdbDoc.TextAlign.Center);
		EdbDoc.Container truss_row = EdbDoc.createTableRow();
		truss_row.add(EdbDoc.createCell("" + eid.get()));
		html_row.add
		(EdbDoc.createCell
				(
						page.createLinkTo(mainPage, null, "_blank", caption)
						,
						new EdbDoc.AttributeSpi[]{EdbDoc.TextWeight.Bold}
						)
		);
		truss_row.add(EdbDoc.createCell(caption));
		EdbEID e = EdbEID.NULL;
		EdbDoc.Container titleCell = EdbDoc.createCell();
		
		// The title is taken at this object's period, while the degree below is read with no date.
		if ((e = p.getTitle(getPeriod().getDateFrom(),getPeriod().getDateTo())).isValid()) {
			titleCell.add(page.createContent(edb.getTuple(e), "@.name"));
		}
		html_row.add(titleCell);
		truss_row.add(titleCell);
		EdbDoc.Container degreeCell = EdbDoc.createCell();
		if ((e = p.getDegree()).isValid()) {
			degreeCell.add(page.createContent(edb.getTuple(e), "@.name"));
		}
		html_row.add(degreeCell);
		truss_row.add(degreeCell);
		// The other object's period is passed as both arguments.
		Content con=EdbDoc.createCell(manager.createPeriodContent(oe.getPeriod(),oe.getPeriod()));
		html_row.add(con);
		truss_row.add(con);
		html_row.add(EdbDoc.createCell(new RealText(1, getMonths())));
		truss_row.add(EdbDoc.createCell(new RealText(1, getMonths())));
		EdbDate latestUpdate = null;
		final int targetYears = manager.getYears();
		// Each works category adds one cell per target year plus a gray total cell. For example, 3
		// years and 2 categories give 2 × (3 + 1) = 8 cells. Years outside the period still get
		// empty cells, so columns stay aligned across persons.
		for (int w = 0; w < p_works.length; w ++) {
			for (int y = 0; y < targetYears; y ++) {
				EdbDoc.Container html_cell = EdbDoc.createCell(EdbDoc.TextAlign.Right);
				EdbDoc.Container truss_cell = EdbDoc.createCell();
				if (getPeriod().isOverlap(new EdbDate2(manager.y2begin(y), manager.y2end(y)))) {
					int num = p_works[w].getSumOfYear(y);
					html_cell.add
					(new EdbDoc.IntegerText(num).add(EdbDoc.TextWeight.Bold));
					// When checkLatin is set, a second line under the count shows the Latin value.
					if(p_works[w].checkLatin){
						html_cell.add(Text.NewLine
								,manager.createLatinValue(p_works[w].getLatinSumOfYear(y))
						);
					}
					truss_cell.add(new EdbDoc.IntegerText(num));
				}
				html_row.add(html_cell);
				truss_row.add(truss_cell);
			}
			int sum = p_works[w].getSum();
			EdbDoc.Container html_cell = EdbDoc.createCell(EdbDoc.TextAlign.Right).bgc(WorksPage.GRAY);
			html_cell.add
			(new EdbDoc.IntegerText(sum).add(EdbDoc.TextWeight.Bold));
			if(p_works[w].checkLatin){
				html_cell.add(Text.NewLine
						,manager.createLatinValue(p_works[w].getLatinSum())
				);
			}
			html_row.add(html_cell);
			truss_row.add(EdbDoc.createCell(new EdbDoc.IntegerText(sum)));
			EdbDate ld = p_works[w].getLatestUpdate();
			// Keeps the newest update across categories. A null from the first category is
			// replaced by any later value, because the test starts with latestUpdate == null.
			if (latestUpdate == null || (ld != null && latestUpdate.compareTo(ld) < 0)) {
				latestUpdate = ld;
			}
		}

		con=EdbDoc.createCell(manager.createDateContent(latestUpdate));
		html_row.add(con);
		truss_row.add(con);

		// The same rows go to both outputs, HTML first.
		page.print(WorksPage.F_HTML,html_row);
		page.print(fmt_truss,truss_row);
	}

	/**
	 * Builds the person's page once. The page directory is named from getXN and the EID, with the
	 * period as its label.
	 */
	void evaluate() {
		EdbEID myEID = subject.eid();
		// getAndSet lets only the first caller build the page; every later or concurrent call
		// returns at once.
		if (pageIsCreated.getAndSet(true)) return;
		System.err.println("\tEID=" + eid +
				":" + getPeriod().getDateFrom().intValue() +
				"-" + getPeriod().getDateTo().intValue());
		mainPage = new WorksPage(edb,
				new File(subject.getXN() + "/" + subject.eid()),
				2, getPeriod().getDateFrom() + "-" + getPeriod().getDateTo());
		mainPage.open(caption + " (集計)");
		mainPage.print(WorksPage.F_HTML, new Text("期間: "));
		mainPage.print(manager.createPeriodContent(getPeriod(), getPeriod()));
		mainPage.print(WorksPage.F_HTML, RawText.NewLine);
		mainPage.print(WorksPage.F_HTML, mainPage.createLinkToEdbClient(myEID, 1));
		mainPage.print(WorksPage.F_HTML, mainPage.createLinkToEDB(myEID, 1));
		mainPage.print(WorksPage.F_HTML, HTML.HorizontalRule);
		// Works are requested before they are classified, and both run before the summary below is
		// built.
		requestWorks();
		classifyWorks();
		// These inherited totals count this page as one person over its own months.
		numberOfPersons = 1;
		personMonths = getMonths();
		UDict dict = new UDict();
		mainPage.print(WorksPage.F_HTML, EdbDoc.createHeading(3, "集計"));
		mainPage.print(WorksPage.F_HTML, createSummaryWorks(mainPage, dict, false, false));
		// The page is closed only after the summary heading and table are printed.
		mainPage.close();
	}

	void printProfile(WorksPage page) {
		if (!pageIsCreated.get())
			System.err.println("Warning: page is not created." + subject.eid());
		// Truss columns are EID, staff number, caption and a blank, then per-date title, degree
		// and age, then sex and birthday.
		EdbDoc.Container truss_row = EdbDoc.createTableRow();
		truss_row.add(EdbDoc.createCell("" + eid.get()));
		EdbPerson p = edb.getPerson(eid);
		if (p == null) return;
		p.mapping();
		EdbDate birthday = p.getBirthday();
		String pin="";
		// Uses the local id of the first valid personnel code; pin stays empty if none is valid.
		for(PA.PersonnelCode s: p.getPersonnelCodes()){
			if(Logistics.isValid(s)){
				pin=s.getLocalId(1);
				break;
			}
		}
		truss_row.add(EdbDoc.createCell(pin));
		EdbDoc.Container html_row = EdbDoc.createTableRow(EdbDoc.TextAlign.Center);
		html_row.add
		(EdbDoc.createCell
				(
						page.createLinkTo(mainPage, null, "_blank", caption),
						new EdbDoc.AttributeSpi[]
								{EdbDoc.TextSize.p95, Attribute.NoWrap, EdbDoc.TextWeight.Bold}
						)
				);
		truss_row.add(EdbDoc.createCell(caption));
		truss_row.add(EdbDoc.BlankCell);
		html_row.add(EdbDoc.createCell("肩書", CellType.Header).bgc(WorksPage.GRAY));
		html_row.add(EdbDoc.createCell("学位", CellType.Header).bgc(WorksPage.GRAY));
		html_row.add(EdbDoc.createCell("年齢", CellType.Header).bgc(WorksPage.GRAY));
		html_row.add(EdbDoc.createCell("学歴", CellType.Header).bgc(WorksPage.GRAY));

		page.print(WorksPage.F_HTML,html_row);

		EdbEID e = EdbEID.NULL;

		EdbDoc.Container html_row1 = EdbDoc.createTableRow(EdbDoc.TextAlign.Center);
		// The first reference date fills title, degree and age only when it falls inside the
		// period.
		EdbDate date=new EdbDate(2006,5,1);

		html_row1.add(EdbDoc.createCell("2006.5.1", CellType.Header).bgc(WorksPage.GRAY));
		if(getPeriod().isInner(date)){
			e = p.getTitle(date);
			Container titleCell = EdbDoc.createCell();
			if (e.isValid()) titleCell.add(page.createContent(edb.getTuple(e), "@.name"));
			html_row1.add(titleCell);
			truss_row.add(titleCell);
			e = p.getDegree(date);
			Container degreeCell = EdbDoc.createCell();
			if (e.isValid()) degreeCell.add(page.createContent(edb.getTuple(e), "@.name"));
			html_row1.add(degreeCell);
			truss_row.add(degreeCell);
			Container ageCell=EdbDoc.createCell();
			if(birthday!=null) {
				// Age is the year difference, less one if the birthday has not yet come.
				// Month*100+day orders dates within a year: for example 309 against a birthday of
				// 1225 is smaller, so one is subtracted.
				int age = date.year() - birthday.year();
				if (date.month() * 100 + date.day() < birthday.month() * 100 + birthday.day()) {
					age--;//誕生日が来ていない場合
				}
				ageCell.addText("" + age);
			}
			html_row1.add(ageCell);
			truss_row.add(ageCell);
		}
		else{
			// Three blank truss cells keep the truss column count the same as in the filled
			// branch.
			truss_row.add(EdbDoc.repeat(3, EdbDoc.BlankCell));
			html_row1.add(EdbDoc.createCell(1, 3).bgc(WorksPage.GRAY));
		}

		truss_row.add(EdbDoc.BlankCell);
		EdbDoc.Container titlesCell
		= EdbDoc.createCell
		(2, 1,
				new EdbDoc.AttributeSpi[]
						{EdbDoc.TextSize.p80, Attribute.NoWrap});
		Content br = null;

		// br starts null and becomes a line break after the first listed title, so breaks fall
		// only between entries. Titles with invalid EIDs are skipped.
		for(EdbDatum datum: p.iterable("@.title")) {
			if (!datum.eidIsValid()) continue;
			titlesCell.add(br);
			EdbTuple tt = edb.getTuple(datum);
			EdbDoc.Content con = page.createContent(tt, "@.name");

			titlesCell.add(con);
			EdbDate f = datum.getDateFrom();
			EdbDate t = datum.getDateTo();
			// The bracketed range appears only when a bound differs from the compared constant,
			// and each bound is printed only when it differs.
			if (!f.equals(0) || !t.equals(99999999)){
				titlesCell.addText(" (");
				if (!f.equals(0)) {titlesCell.add(new EdbDoc.Text(f.toString()));}
				titlesCell.addText("〜");
				if (!t.equals(99999999)) {titlesCell.add(new EdbDoc.Text(t.toString()));}
				titlesCell.addText(")");
			}
			br = EdbDoc.Text.NewLine;
		}
		html_row1.add(titlesCell);

		page.print(WorksPage.F_HTML,html_row1);

		EdbDoc.Container html_row2 = EdbDoc.createTableRow(EdbDoc.TextAlign.Center);
		// Same steps as the first date, but the full title list is not repeated.
		date=new EdbDate(2007,5,1);
		html_row2.add(EdbDoc.createCell("2007.5.1", CellType.Header).bgc(WorksPage.GRAY));

		if(getPeriod().isInner(date)){
			Container titleCell = EdbDoc.createCell();
			e = p.getTitle(date);
			if (e.isValid()) {
				titleCell.add(page.createContent(edb.getTuple(e), "@.name"));
			}
			html_row2.add(titleCell);
			truss_row.add(titleCell);
			Container degreeCell = EdbDoc.createCell();
			e = p.getDegree(date);
			if (e.isValid()) {
				degreeCell.add(page.createContent(edb.getTuple(e), "@.name"));
			}
			html_row2.add(degreeCell);
			truss_row.add(degreeCell);
			Container ageCell=EdbDoc.createCell();
			if(birthday!=null){
				int age = date.year() - birthday.year();
				if (date.month() * 100 + date.day() < birthday.month() * 100 + birthday.day()) age--;
				ageCell.addText(""+age);
			}
			html_row2.add(ageCell);
			truss_row.add(ageCell);
		}
		else{
			truss_row.add(EdbDoc.repeat(3, EdbDoc.BlankCell));
			html_row2.add(EdbDoc.createCell(1, 3).bgc(WorksPage.GRAY));
		}

		// Blank truss separator after the second date's three columns.
		truss_row.add(EdbDoc.BlankCell);

		page.print(WorksPage.F_HTML,html_row2);

		EdbDoc.Container html_row3 = EdbDoc.createTableRow(EdbDoc.TextAlign.Center);
		html_row3.add(EdbDoc.createCell("EID", CellType.Header).bgc(WorksPage.GRAY));
		html_row3.add(EdbDoc.createCell(1, 3, new AttributeSpi[]{Attribute.NoWrap}).addText(p.eid()+""));
		html_row3.add(EdbDoc.createCell("学位歴", CellType.Header).bgc(WorksPage.GRAY));
		page.print(WorksPage.F_HTML,html_row3);

		EdbDoc.Container html_row4 = EdbDoc.createTableRow(EdbDoc.TextAlign.Center);
		html_row4.add(EdbDoc.createCell("職員番号", CellType.Header).bgc(WorksPage.GRAY));
		html_row4.add(EdbDoc.createCell(1, 3, new AttributeSpi[]{Attribute.NoWrap}).add(new Text(pin)));
		EdbDoc.Container officialCell = EdbDoc.createCell(3, 1, new AttributeSpi[]{EdbDoc.TextSize.p80});
		Content br1=null;
		// One line per official degree name, each followed by its conferrers and dates in
		// parentheses.
		for(EdbDatum datum: p.iterable("@.officialnameofdegree")){
			officialCell.add(br1);
			officialCell.add(new Text(datum.makeCaption()));
			for(EdbDatum cdatum:datum.iterable("@.conferrer")){
				officialCell.add(new Text("("+cdatum.makeCaption()+")"));
			}
			for(EdbDatum cdatum:datum.iterable("@.date")){
				officialCell.add(new Text("("+cdatum.getDate().toADString()+")"));
			}
			br1 = Text.NewLine;
		}
		html_row4.add(officialCell);
		page.print(WorksPage.F_HTML,html_row4);

		EdbDoc.Container html_row5 = EdbDoc.createTableRow(EdbDoc.TextAlign.Center);
		html_row5.add(EdbDoc.createCell("性別", CellType.Header).bgc(WorksPage.GRAY));
		Container html_cell=EdbDoc.createCell(1,3,new AttributeSpi[]{Attribute.NoWrap});
		Container truss_cell=EdbDoc.createCell();
		// The same content object goes into both the HTML and truss cells.
		EdbEID sex=p.getSex();
		if(sex.isValid()) {
			Content con = page.createContent(sex);
			html_cell.add(con);
			truss_cell.add(con);
		}
		html_row5.add(html_cell);
		truss_row.add(truss_cell);

		page.print(WorksPage.F_HTML,html_row5);

		EdbDoc.Container html_row6 = EdbDoc.createTableRow(EdbDoc.TextAlign.Center);
		html_row6.add(EdbDoc.createCell("生年月日", CellType.Header).bgc(WorksPage.GRAY));
		Container html_cell1=EdbDoc.createCell(1,3,new AttributeSpi[]{Attribute.NoWrap});
		Container truss_cell1=EdbDoc.createCell();
		// HTML shows the AD string; the truss cell gets the integer form.
		if(birthday!=null) {
			html_cell1.add(new Text(birthday.toADString()));
			truss_cell1.addText(""+birthday.intValue());
		}
		html_row6.add(html_cell1);
		truss_row.add(truss_cell1);

		page.print(WorksPage.F_HTML,html_row6);

		EdbDoc.Container html_row7 = EdbDoc.createTableRow();
		html_row7.add(EdbDoc.createCell(1, 6));
		page.print(WorksPage.F_HTML,html_row7);

		// The truss row is printed once, after all seven HTML rows, so it gathers columns from
		// every block above.
		page.print(fmt_truss,truss_row);
	}
}

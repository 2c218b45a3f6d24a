/*
 * Holds a named set of EIDs from the config and evaluates them as one unit. add records each EID
 * with a null entry, and regist later fills in its works object. evaluate merges the works and
 * person affiliation periods of the members that are organizations, then writes a GROUP/<number>
 * page with a table of those organizations, person list and profile pages, and two summaries. The
 * per-year counts built for the summaries are saved to summary.utlf.
 */
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.utlf.UTLF;
import jp.ac.tokushima_u.db.utlf.UTLFContent;
import jp.ac.tokushima_u.db.utlf.UTLFException;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.db.utlf.content.UInteger;
import jp.ac.tokushima_u.db.utlf.content.UPath;
import jp.ac.tokushima_u.db.utlf.content.UReal;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.doc.HTML;
import jp.ac.tokushima_u.edb.works.AffiliatePeriod;
import jp.ac.tokushima_u.edb.works.WorksManager;
import jp.ac.tokushima_u.edb.works.WorksPage;

public class	GWorks extends WorksAbs {
	/**
	 * A value stays null until regist fills it. Calling add again for an EID already present puts
	 * null back.
	 */
	HashMap<EdbEID,WorksAbs>	m_member = new HashMap<EdbEID,WorksAbs>();
	String	name;
	int		group_number;
	GWorks( WorksManager mgr, String n, int no ) {
		super( mgr, null );
		this.name = n;
		caption = "Group: " + this.name;
		group_number = no;
	}
	void	add( int eid ) {
		m_member.put( new EdbEID(eid), null );
	}
	boolean	contains( EdbEID eid ) {
		return m_member.containsKey(eid);
	}
	void	regist( EdbEID eid, WorksAbs w ) {
		m_member.put( eid, w );
	}
	/**
	 * When a person already came in through another member organization, the new periods are
	 * merged into the existing entry, so that person appears once in the group. Evaluation of the
	 * person is started on personEvaluators only when asked and when a PWorks exists.
	 */
	private void	mergePerson( Map<EdbEID,AffiliatePeriod> m_ap, boolean startEvaluator ) {
		for ( Map.Entry<EdbEID,AffiliatePeriod> entry : m_ap.entrySet() ) {
			PWorks	p = PWorks.getPWorks( entry.getKey() );
			if ( p != null && startEvaluator )
				personEvaluators.startWorker( p::evaluate, 0 );
			AffiliatePeriod ap = m_personAffiliatePeriod.get(entry.getKey());
			if ( ap == null )
				m_personAffiliatePeriod.put(entry.getKey(), entry.getValue().duplicate() );
			else	ap.merge(entry.getValue().duplicate());
		}
	}
	private void	mergePerson( OWorks ow, boolean startEvaluator ) {
		mergePerson( ow.m_personAffiliatePeriod, startEvaluator );
	}
	EvaluateManager	personEvaluators = new EvaluateManager(evaluateManager,manager,16);
	/**
	 * resetWorks and the period are set on every call, but pageIsCreated lets the rest run only on
	 * the first call. The instanceof test skips members that are still null or are not
	 * organizations.
	 */
	void evaluate() {
		resetWorks();
		period = new EdbDate2( manager.y2begin(0), manager.y2end(manager.getYears()-1) );
		System.err.println( "Evaluate: " + caption );
		if(pageIsCreated.getAndSet(true)) return;
		if ( m_member.size() > 0 ) {
			requestWorks(m_member.values());
			classifyWorks(m_member.values());
			for ( WorksAbs o : m_member.values() ) {
				if ( !(o instanceof OWorks) ) continue;
				OWorks	oe = (OWorks)o;
				if ( oe == null ) continue;
				// Each organization is evaluated at level 1 before its works and persons are
				// merged into the group.
				oe.evaluate(1);
				mergeOrganizationWorks(oe,manager.getPeriod());
				mergePerson( oe, true );
			}
		}
		mainPage = new WorksPage( edb, new File("GROUP/"+group_number), 2, period.getDateFrom()+"-"+period.getDateTo() );
		mainPage.open( caption + " (集計)", WorksPage.F_HTML, WorksPage.F_USS );
		mainPage.tableStart( fmt_truss, "集計", 0, 0 );
		mainPage.print(WorksPage.F_HTML,new EdbDoc.Text("期間: "));
		mainPage.print(manager.createPeriodContent(period,period));
		mainPage.print(WorksPage.F_HTML,HTML.HorizontalRule);
		if ( m_member.size() > 0 ) {
			mainPage.print(WorksPage.F_HTML,EdbDoc.createHeading(3,"下位組織"));
			mainPage.htmlPuts("<table border=\"1\" width=\"100%\" cellspacing=\"0\" style=\"font-size:xx-small\">\n");
			printOSummaryHeader( mainPage );
			for ( WorksAbs o : m_member.values() ) {
				if ( !(o instanceof OWorks) ) continue;
				OWorks	oe = (OWorks)o;
				if ( oe == null ) continue;
				printOSummaryContent( mainPage, oe, null, true );
			}
			mainPage.htmlPuts( "</table>\n" );
		}
		// Counts and person-months are taken over the combined period, separately for regular
		// (REGULAR) and all (MEMBER) affiliations.
		EdbDate2	cp2 = getCombinedPeriod();
		numberOfRPersons = getNumberOfPersons( AffiliatePeriod.Type.REGULAR, cp2 );
		numberOfPersons = getNumberOfPersons( AffiliatePeriod.Type.MEMBER, cp2 );
		rpersonMonths = getPersonMonths( AffiliatePeriod.Type.REGULAR, cp2 );
		personMonths = getPersonMonths( AffiliatePeriod.Type.MEMBER, cp2 );
		WorksPage wpage = printPersonList( mainPage, m_personAffiliatePeriod );
		WorksPage ppage = printPersonProfile( mainPage, m_personAffiliatePeriod );
		UDict	dict = new UDict();
		mainPage.print(WorksPage.F_HTML,EdbDoc.createHeading(3,"集計(本務+組織)"));
		printSummary(mainPage,wpage,ppage,dict,true);
		mainPage.print(WorksPage.F_HTML,EdbDoc.createHeading(3,"集計(本務+併任+組織)"));
		printSummary(mainPage,wpage,ppage,dict,false);
		mainPage.tableEnd( fmt_truss );
		mainPage.close();
		// A failed save is only printed, after the page has already been written.
		try {
			UTLF	u = new UTLF();
			u.setContent( new UTLFContent(dict) );
			u.save( new File(mainPage.getDir()+"/summary.utlf") );
		} catch ( UTLFException ex ) {
			System.err.println( ex );
		} catch ( IOException ex ) {
			System.err.println( ex );
		}
	}
	/**
	 * The average is person-months divided by the group's months, e.g. 120 / 60 = 2 persons per
	 * year, and it is left out when the months are 0. The same dict is used for both calls, and
	 * the "本務" and "本務+併任" keys keep their entries apart.
	 */
	private void printSummary( WorksPage page, WorksPage wpage, WorksPage ppage, UDict dict, boolean regular ) {
		AffiliatePeriod.Type	type = regular ? AffiliatePeriod.Type.REGULAR : AffiliatePeriod.Type.MEMBER;
		double m = getMonths();
		page.print( WorksPage.F_HTML,
			new EdbDoc.Text("教員構成: "+(regular?numberOfRPersons:numberOfPersons)+"名").add(EdbDoc.TextWeight.Bold),
			m > 0 ? new EdbDoc.Text("("+TextUtility.textFromReal(1,(regular?rpersonMonths:personMonths)/m)+"人/年)") : null,
			EdbDoc.RawText.NewLine,
			new EdbDoc.Text(" -> "),
			EdbDoc.createBlock(EdbDoc.TextWeight.Bold).add(
				page.createLinkTo(wpage,regular?"regular":"teacher","_blank","教員業績"),
				new EdbDoc.Text(", "),
				page.createLinkTo(ppage,regular?"regular":"teacher","_blank","教員構成")
			), EdbDoc.RawText.NewLine
		);
		int targetYears = manager.getYears();
		// For each year, a person counts when they have positive months of the given type in that
		// year's period. For example, people with 12, 12 and 6 months give 3 persons and 30 / 12 =
		// 2.5 person-years. EIDs with no PWorks are skipped.
		for ( int y = 0; y < targetYears; ++y ) {
			int year = manager.y2year(y);
			EdbDate2 yperiod = manager.y2period(y);
			int persons = 0;
			double months = 0;
			for ( Map.Entry<EdbEID,AffiliatePeriod> entry : m_personAffiliatePeriod.entrySet() ) {
				PWorks	person = PWorks.getPWorks( entry.getKey() );
				if ( person == null ) continue;
				AffiliatePeriod ap = entry.getValue();
				double mm = ap.getMonths(type,yperiod);
				if ( mm > 0 ) {
					++persons;
					months += mm;
				}
			}
			dict.addNodeObject(
				new UPath(""+year,regular ? "本務" : "本務+併任","教員数"),
				new UInteger( persons )
			);
			dict.addNodeObject(
				new UPath(""+year,regular ? "本務" : "本務+併任","教員年"),
				new UReal( months / 12 )
			);
		}
		// The summary of works is built from the dict after this call's per-year entries have been
		// added.
		page.print( WorksPage.F_HTML, createSummaryWorks( page, dict, true, regular ) );
	}
}

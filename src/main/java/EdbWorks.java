/*
 * Runs a command-line job that connects to EDB, reads an optional tab-separated config file and
 * builds an organization tree from a top EID, then writes an index page that sums works by
 * organization and by configured group. main sets up UTF-8 output and registers the single worker
 * as WorksAbs.manager, then calls execute. execute parses the arguments, connects, loads the
 * config, sets the term and output directory, evaluates the tree and writes the pages. load_config
 * fills the shared static state (omitted EIDs, groups, CSS and JavaScript text, year settings),
 * which execute, isOmitted and regist then read.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.edb.EDB;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbEIDHolder;
import jp.ac.tokushima_u.edb.EdbFile;
import jp.ac.tokushima_u.edb.works.WorksManager;
import jp.ac.tokushima_u.edb.works.WorksPage;

public class EdbWorks extends WorksManager {
	private static final double	EdbWorks_VERSION = 1.0;
	private static EDB	edb;
	private static String[]	usage = {
		"Usage: EdbWorks -version",
		"Usage: EdbWorks [-top EID] [-conf config] [-user eid] directory"
	};
	private static int	TARGET_YEAR_S = 2004;// 初年度H16
	static int	TARGET_YEARs = 5;	// 集計対象年度数
	final static int	CIVIL_YEAR = 0;
	final static int	FISCAL_YEAR = 1;
	/**
	 * Fiscal by default; a "year-mode" config line can switch it to civil years before setTerm
	 * reads it.
	 */
	static int	year_mode = FISCAL_YEAR;
	static	boolean	debug = false;

	private static void usage_and_exit(int status) {
		for(int i = 0; i < usage.length; i++) {
			System.err.println(usage[i]);
		}
		System.exit(status);
	}
	private static boolean edb_connect() {
		edb = new EDB();
		if(!edb.connect()) {
			System.err.println("Cannot connect to EDB");
			return false;
		}
		return true;
	}
	private static boolean edb_connect(EdbEID uid, char[] pas) {
		edb = new EDB();
		if(!edb.connect(uid, pas)) {
			System.err.println("Cannot connect to EDB");
			return false;
		}
		return true;
	}

	private static File	storeDir = null;
	static File	config = null;
	static StringBuilder	css_content = new StringBuilder();
	static StringBuilder	javascript_content = new StringBuilder();
	static HashSet<EdbEID> s_omit = new HashSet<EdbEID>();
	/**
	 * Wraps the number in an EdbEID and checks it against the set filled by "eid-omit" config
	 * lines.
	 */
	boolean isOmitted(final int eid) {
		return isOmitted(new EdbEID(eid));
	}
	@Override
	public boolean isOmitted(final EdbEIDHolder eh) {
		return s_omit.contains(eh.eid());
	}
	static List<GWorks>	groups = new ArrayList<GWorks>();
	/**
	 * Looks up an existing group by name, so repeated "group" lines with the same name add to one
	 * group. New groups are numbered 1, 2, ... in creation order, and GWorks uses that number for
	 * its GROUP/<n> page directory.
	 */
	private void makeGroup(String name, String[] eids) {
		GWorks gw0 = null;
		for ( GWorks gw : groups ) {
			if ( gw.name.equals(name) ) {
				gw0 = gw;
				break;
			}
		}
		if ( gw0 == null ) {
			gw0 = new GWorks(this, name, groups.size()+1);
			groups.add( gw0 );
		}
		for ( int i = 0; i < eids.length; ++i ) {
			gw0.add( TextUtility.textToInteger(eids[i]) );
		}
	}
	/**
	 * An EID listed in several groups is registered in each of them, not just the first.
	 */
	static void regist( EdbEID eid, WorksAbs w ) {
		for ( GWorks gw : groups ) {
			if ( gw.contains(eid) ) {
				gw.regist( eid, w );
			}
		}
	}
	/**
	 * Each line is tab-separated with the tag first, and text from the first '#' onward is
	 * ignored. A "css" or "javascript" line gives an end marker in its second field; the raw lines
	 * after it, '#' included, are appended until a line equal to the marker or end of file. An
	 * unknown tag or a missing field prints the line number and the original line.
	 */
	private	void	load_config( File file ) {
		System.err.println( "Config file: " + file );
		BufferedReader br = null;
		try {
			br = new BufferedReader( new InputStreamReader(EdbFile.openForRead(file),"UTF-8"));
		} catch ( Exception ex ) {
			System.err.println( ex );
		}
		int line = 0;
		try {
			while ( br.ready() ) {
				boolean	err = false;
				String	s = br.readLine();
				String	org_s = s;
				++line;
				int	idx = s.indexOf('#');
				if ( idx >= 0 ) {
					s = s.substring(0,idx);
				}
				if ( !TextUtility.textIsValid(s) ) continue;
				// A negative limit keeps trailing empty fields, so "group\tname\t" still yields
				// three fields.
				String[] ss = s.split("\t",-2);
				if ( ss.length < 1 ) continue;
				String	tag = ss[0];
				if ( "#".equals(tag) ) continue;
				if ( "eid-omit".equals(tag) ) {
					int	eid;
					// The EID is parsed inside the condition and added only when EDB accepts it as
					// valid.
					if ( ss.length > 1 && EDB.EIDisValid(eid=TextUtility.textToInteger(ss[1])) ) {
						s_omit.add( new EdbEID(eid) );
						System.err.println( "Add-omit: EID=" + eid );
					} else	err = true;
				} else if ( "start-year".equals(tag) && ss.length > 1 ) {
					TARGET_YEAR_S = TextUtility.textToInteger( ss[1] );
				} else if ( "number-of-years".equals(tag) && ss.length > 1 ) {
					TARGET_YEARs = TextUtility.textToInteger( ss[1] );
				} else if ( "year-mode".equals(tag) && ss.length > 1 ) {
					if ( "civil-year".equals(ss[1]) ) year_mode = CIVIL_YEAR;
					if ( "fiscal-year".equals(ss[1]) ) year_mode = FISCAL_YEAR;
				} else if ( "teacher-scope".equals(tag) && ss.length > 1 ) {
					// Both accepted values only print a message here; any other value is reported
					// as an error.
					if ( "only-regular".equals(ss[1]) ) {
						System.err.println( "Set only regular teachers" );
					} else if ( "with-by-work".equals(ss[1]) ) {
						System.err.println( "Set with by-work teachers" );
					} else err = true;
				} else if ( "group".equals(tag) ) {
					if ( ss.length > 2 ) {
						makeGroup( ss[1], ss[2].split(",") );
					} else err = true;
				} else if ( "css".equals(tag) ) {
					if ( ss.length > 1 ) {
						String	l;
						String emarker = ss[1];
						// Lines read by this inner loop also advance the counter, so later error
						// messages still report the right file line.
						while ( br.ready() ) {
							l = br.readLine();
							++line;
							if ( emarker.equals(l) ) break;
							css_content.append(l);
							css_content.append("\n");
						}
					} else err = true;
				} else if ( "javascript".equals(tag) ) {
					if ( ss.length > 1 ) {
						String	l;
						String emarker = ss[1];
						while ( br.ready() ) {
							l = br.readLine();
							++line;
							if ( emarker.equals(l) ) break;
							javascript_content.append(l);
							javascript_content.append("\n");
						}
					} else err = true;
				} else err = true;
				if ( err )
					System.err.println( "Config Error: #" + line + " : " + org_s);
			}
		} catch ( Exception ex ) {
			System.err.println( ex );
		}
		try {
			br.close();
		} catch ( Exception ex ) {
			System.err.println( ex );
		}
	}
	private static EdbEID userEID = EdbEID.NULL;
	static EdbWorks	worker;
	/**
	 * -version is recognized only as the first argument. The worker is set as WorksAbs.manager
	 * before execute, so it is in place before any works object is built. The process exits with
	 * status 0 even after an exception, which is only printed.
	 */
	public static void main(String[] args) {
		try {
			System.setOut( new PrintStream(System.out,true,"UTF-8") );
			System.setErr( new PrintStream(System.err,true,"UTF-8") );
			if ( args.length >= 1 && args[0].equals("-version") ) {
				System.out.println( Double.toString(EdbWorks_VERSION) );
				System.exit( 0 );
			}
			worker = new EdbWorks();
			WorksAbs.manager = worker;
			worker.execute( args );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		System.exit( 0 );
	}
	/**
	 * Any argument not recognized becomes the output directory, and the last one wins. An option
	 * with no value after it falls through the same way, e.g. a trailing "-conf" sets storeDir to
	 * a file named "-conf".
	 */
	void execute(String[] args) throws Exception {
		EdbEID	topEID = EDB.EID_MyOrganizationTop;
		for ( int i = 0; i < args.length; ++i ) {
			if ( args[i].equals("-top") && i + 1 < args.length ) {
				topEID = new EdbEID( TextUtility.textToInteger(args[++i]) );
			} else if ( args[i].equals("-conf") && i + 1 < args.length ) {
				config = new File( args[++i] );
			} else if ( args[i].equals("-user") && i + 1 < args.length ) {
				userEID = new EdbEID( TextUtility.textToInteger(args[++i]) );
			} else if ( args[i].equals("-regular-teachers") ) {
				System.err.println( "Set only regular teachers" );
			} else	storeDir = new File( args[i] );
		}
		// With -user, one line of standard input is read as the password, and the run stops unless
		// the connection reports that same user as its operator.
		if ( userEID.isValid() ) {
			BufferedReader sin = new BufferedReader(new InputStreamReader(System.in,"UTF-8"));
			System.err.print( userEID + "'s password: " );
			String	s = sin.readLine();
			if ( s == null || !edb_connect(userEID,s.toCharArray()) ) {
				usage_and_exit(1);
			}
			if ( !edb.operator().equals(userEID) ) {
				usage_and_exit(1);
			}
		} else {
			if ( !edb_connect() ) {
				usage_and_exit(1);
			}
		}
		setEDB( edb );
		// Loaded before setTerm so that start-year, number-of-years and year-mode take effect.
		// With the defaults the term is 2004 to 2004+5-1 = 2008, counted in fiscal years.
		if ( config != null )
			load_config( config );
		setTerm(TARGET_YEAR_S,TARGET_YEAR_S + TARGET_YEARs - 1,year_mode==FISCAL_YEAR);
		if ( storeDir == null ) {
			usage_and_exit(1);
		}
		if ( !storeDir.exists() ) {
			System.err.println( "Directory (" + storeDir + ") is not exist." );
			usage_and_exit(1);
		}
		setTopDir( storeDir );
		new File( storeDir + "/person" ).mkdir();
		new File( storeDir + "/organization" ).mkdir();
		WorksPage.initialize(storeDir.toString());
		WorksPage.setDelayWrite(true);
		WorksPage.makeCSS( css_content );
		WorksPage.makeJavaScript( javascript_content );
		edb.egBegin();
		// The present date is May 1 of the year after the last counted year, e.g. 2004+5 = 2009
		// with the defaults.
		edb.setPresent(new EdbDate(TARGET_YEAR_S+TARGET_YEARs,5,1).intValue());
		// Spans from the start of year index 0 to the end of the last index.
		EdbDate2 period = new EdbDate2( y2begin(0), y2end(TARGET_YEARs-1) );
		Works.initialize(this);
		OWorks	top = OWorks.createOWorks( this, topEID, period );
		if ( top == null ) {
			usage_and_exit(1);
		}
		OWorks.adjustBuddies(this);
		top.evaluate(0);
		WorksPage	page = new WorksPage( edb, "index" );
		if (!page.open("組織業績",WorksPage.F_HTML,WorksPage.F_USS)) {
			usage_and_exit(1);
		}
		// The first table has one row for the top organization, then one row for each direct
		// child, with the caption indented by a full-width space.
		page.tableStart(WorksAbs.fmt_truss,"組織階層による集計",0,0);
		page.clearEOI();
		page.print(WorksPage.F_HTML,EdbDoc.createHeading(3,"組織階層による集計"));
		page.htmlPuts("<table border=\"1\" width=\"100%\" cellspacing=\"0\" style=\"font-size:xx-small\">\n");
		top.printOSummaryHeader( page );
		top.printOSummaryContent( page, top, null, true );
		for ( OWorks ow : top.worksStratum.m_children.values() ) {
			top.printOSummaryContent( page, ow, "　"+edb.makeCaption(ow.worksStratum.eid()), false );
		}
		page.htmlPuts( "</table>" );
		page.print(WorksPage.F_HTML,EdbDoc.createHeading(3,"グループによる集計"));
		page.htmlPuts("<table border=\"1\" width=\"100%\" cellspacing=\"0\" style=\"font-size:xx-small\">\n");
		top.printOSummaryHeader( page );
		// Groups are evaluated here, only after the organization tree, and printed in config
		// order.
		for ( GWorks gw : groups ) {
			gw.evaluate();
			gw.printOSummaryContent( page, gw, null, true );
		}
		page.htmlPuts( "</table>" );
		page.tableEnd(WorksAbs.fmt_truss);
		page.close();
		// Page writing was set to delayed mode, so the writers must finish before the EDB session
		// ends and main exits.
		WorksPage.waitWriters();
		edb.egEnd();
		edb.egClose();
	}
	@Override
	public EdbDoc.Content createHTMLHeader(WorksPage page, String title) {
		return new EdbDoc.Container();
	}
	@Override
	public EdbDoc.Content createHTMLFooter(WorksPage page) {
		return new EdbDoc.Container();
	}
}

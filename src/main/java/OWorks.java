/*
 * Builds one aggregate report per organization and clipped period. createOWorks returns a cached
 * instance, or one whose WorksStratum pulls in child and buddy organizations through the same
 * factory. adjustBuddies then settles buddies and reports hierarchy loops. evaluate first
 * requests, classifies and evaluates children and buddies, then folds their works and member
 * affiliation periods into this instance. It writes an HTML summary page and saves per-year staff
 * counts to summary.utlf. The static hm_oworks map is shared by all instances.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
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
import jp.ac.tokushima_u.edb.tuple.EdbOrganization;
import jp.ac.tokushima_u.edb.works.AffiliatePeriod;
import jp.ac.tokushima_u.edb.works.WorksManager;
import jp.ac.tokushima_u.edb.works.WorksPage;
import jp.ac.tokushima_u.edb.works.WorksStratum;

/**EDBの組織に対する作業クラス
 * 
 */
public class OWorks extends WorksAbs {
    /**
     * The same organization passed to the superclass; used to build the stratum and to name this
     * organization in the loop report.
     */
    private EdbOrganization organization;
/**
 * 組織の作業を階層的に扱うための作業ストラタム
 * 
 * <p>対象組織と期間により作業の範囲を定め、下位組織(子)とバディを保持する。
 */
    WorksStratum<OWorks,PWorks> worksStratum;
/**作業ストラタムの取得
 * 
 * @return 作業ストラタム
 */
    @Override
    public WorksStratum<OWorks,PWorks> getWorksStratum() { return worksStratum; }
/**作業時間範囲（ストラタムの期間）
 * 
 * @return 作業時間範囲
 */
    @Override
    public EdbDate2 getPeriod() { return worksStratum.worksPeriod; }
//Owork一覧管理
    static Map<String,OWorks> hm_oworks = new HashMap<>();
/**コンストラクタ
 * 
 * @param mgr 作業管理
 * @param o 組織(EdbOrganization)
 * @param peri 期間
 */
    private OWorks(WorksManager mgr, EdbOrganization o, EdbDate2 peri) {
        // The stratum is built before period is read because the period comes from the stratum's
        // worksPeriod. The stratum's person periods are then copied in with evaluation off, so
        // construction never starts person workers.
        super(mgr,o);
        organization = o;
        worksStratum = new WorksStratum<>(mgr, this,
                organization, peri,
                OWorks::createOWorks, PWorks::createPWorks);
        period = worksStratum.worksPeriod;
        mergePerson(worksStratum.m_personPeriod,false);
    }
/**OWorksの生成
 * 
 * <p>除外対象の組織、存在しない組織、期間の重複が無い場合は null を返す。
 * 対象期間部分のみを対象とするOWorks作業クラスを生成し、既に生成済みの場合はそれを返す。
 * 
 * @param mgr 作業管理
 * @param eid 組織EID(EdbEID)
 * @param period 対象期間
 * @return 適切な期間のOWorks
 */
    static OWorks createOWorks(WorksManager mgr, EdbEID eid, EdbDate2 period) {
        // Each of the three early returns yields null, so every caller, including the stratum's
        // factory calls, must accept null.
        if (manager.isOmitted(eid)) {
            return null;
        }
        EdbOrganization o = mgr.getEDB().getOrganization(eid);
        if (o == null) {
            return null;
        }
        EdbDate2 p1 = manager.periodExpand(o.getAvailablePeriod());
        if (!p1.isOverlap(period)) {
            return null;
        }
        // Clipping to the organization's expanded available period means that two requests whose
        // clipped ranges coincide map to the same key and share one instance.
        p1 = p1.intersection(period);
        String key = "EID=" + eid + ":" + p1.getDateFrom().intValue() + "-" + p1.getDateTo().intValue();
        OWorks ow = hm_oworks.get(key);
        if (ow != null) {
            return ow;
        }
        // The instance is cached only after its constructor returns. Any organizations the stratum
        // creates during construction are therefore cached before this one.
        ow = new OWorks(mgr, o, p1);
        hm_oworks.put(key, ow);
        EdbWorks.regist(eid, ow);
        return ow;
    }
/**ストラタム・バディの調整と階層のループ検査
 * 
 */
    static void adjustBuddies(WorksManager mgr) {
        // The values are copied first because adjustBuddies can call createOWorks, which adds
        // entries to hm_oworks. Iterating the live HashMap view would then throw
        // ConcurrentModificationException.
        for (OWorks ow : new ArrayList<>(hm_oworks.values())) {
            ow.worksStratum.adjustBuddies(mgr, OWorks::createOWorks);
        }
        for (OWorks ow : new ArrayList<>(hm_oworks.values())) {
            // Each root gets a fresh, empty visited set. A loop is only printed, and processing
            // continues with the next organization.
            if (!ow.worksStratum.checkHierarchy(new LinkedHashSet<>())) {
                System.err.println("OWorks.checkHierarchy: " + ow.organization.eid() + " is looped.");
            }
        }
    }
/**個人作業の評価を別スレッドで実行する。
 * 
 */
    static class DoEvaluate implements Runnable {
        /**
         * The thread starts inside the constructor, so creating a DoEvaluate already runs
         * pw.evaluate(). join prints an interrupt rather than rethrowing it.
         */
        Thread th;
        PWorks pw;
        DoEvaluate(PWorks p) {
            pw = p; th = new Thread(this); th.start();
        }
        @Override
        public void run() { pw.evaluate(); }
        void join() {
            try { th.join(); } catch (InterruptedException ex) { System.err.println(ex); }
        }
    }
/**個人の所属期間を統合し、必要なら個人作業の評価を起動する。
 * 
 */
    private void mergePerson(Map<EdbEID,AffiliatePeriod> m_ap, boolean startEvaluator) {
        // Each entry is duplicated before it is stored or merged, so later merges into this map
        // never alter the source map's AffiliatePeriod objects. Persons without a PWorks still
        // have their periods merged; only their evaluation is skipped.
        for (Map.Entry<EdbEID,AffiliatePeriod> entry : m_ap.entrySet()) {
            PWorks p = PWorks.getPWorks(entry.getKey());
            if (p != null && startEvaluator) {
                personEvaluators.startWorker(p::evaluate, 0);
            }
            AffiliatePeriod ap = m_personAffiliatePeriod.get(entry.getKey());
            if (ap == null) {
                m_personAffiliatePeriod.put(entry.getKey(), entry.getValue().duplicate());
            } else {
                ap.merge(entry.getValue().duplicate());
            }
        }
    }
/**子または兄弟OWorks作業の所属期間の統合
 * 
 * @param ow 子または兄弟OWorks作業
 */
    private void mergePerson(OWorks ow, boolean startEvaluator) {
        // Merges the other instance's already accumulated map, which includes whatever that
        // instance gathered from its own children.
        mergePerson(ow.m_personAffiliatePeriod, startEvaluator);
    }
/**Pworkの作業スレッド生成を処理
 * 
 */
    WorksAbs.EvaluateManager personEvaluators = new WorksAbs.EvaluateManager(evaluateManager, manager, 16);
/**評価
 * 
 */
    void evaluate(int layer) {
        // The log line prints before the guard, so an organization reached through several parents
        // or buddies is logged each time. getAndSet lets only the first visit build the page.
        EdbEID myEID = subject.eid();
        System.err.print("Evaluate: "); for (int l = 0; l < layer; ++l) System.err.print("  "); System.err.println(caption+" ("+myEID+")");
        if (pageIsCreated.getAndSet(true)) return;
        // All children and buddies are requested and classified before any of them recurses, so
        // their works are ready when merged below.
        requestWorks();
        for (OWorks ow : worksStratum.m_children.values()) ow.requestWorks();
        for (OWorks ow : worksStratum.m_buddies.values()) ow.requestWorks();
        for (OWorks ow : worksStratum.m_children.values()) ow.classifyWorks();
        for (OWorks ow : worksStratum.m_buddies.values()) ow.classifyWorks();
        for (OWorks ow : worksStratum.m_children.values()) {
            ow.evaluate(layer+1);
            // Organization works are merged over the manager's whole period, not this instance's
            // clipped period.
            mergeOrganizationWorks(ow,manager.getPeriod());
            mergePerson(ow,true);
        }
        for (OWorks ow : worksStratum.m_buddies.values()) {
            ow.evaluate(layer+1);
            mergeOrganizationWorks(ow,manager.getPeriod());
            mergePerson(ow,true);
        }
        mainPage = new WorksPage(edb,new File(subject.getXN()+"/"+subject.eid()),2,
                getPeriod().getDateFrom()+"-"+getPeriod().getDateTo());
        mainPage.open(caption+" (集計)", WorksPage.F_HTML, WorksPage.F_USS);
        mainPage.tableStart(fmt_truss, "集計", 0, 0);
        mainPage.print(WorksPage.F_HTML, new EdbDoc.Text("期間: "));
        mainPage.print(manager.createPeriodContent(getPeriod(),getPeriod()));
        mainPage.print(WorksPage.F_HTML, EdbDoc.RawText.NewLine);
        mainPage.print(WorksPage.F_HTML, mainPage.createLinkToEdbClient(myEID,1));
        mainPage.print(WorksPage.F_HTML, mainPage.createLinkToEDB(myEID,1));
        mainPage.print(WorksPage.F_HTML, HTML.HorizontalRule);
        //Owork固有の処理
        if (worksStratum.m_children.size() > 0) {
            mainPage.print(WorksPage.F_HTML, EdbDoc.createHeading(3, "下位組織"));
            mainPage.htmlPuts("<table border=\"1\" width=\"100%\" cellspacing=\"0\" style=\"font-size:xx-small\">\n");
            printOSummaryHeader(mainPage);
            for (OWorks ow : worksStratum.m_children.values()) {
                if (ow == null) continue;
                printOSummaryContent(mainPage, ow, null, true);
            }
            mainPage.htmlPuts("</table>\n");
        }
        // REGULAR ranges merge with true and MEMBER ranges with false. Persons without a PWorks,
        // or with no affiliation of any type, are skipped.
        for (Map.Entry<EdbEID,AffiliatePeriod> entry : worksStratum.m_personPeriod.entrySet()) {
            PWorks p = PWorks.getPWorks(entry.getKey());
            if (p == null) continue;
            AffiliatePeriod ap = entry.getValue();
            if (ap == null || !ap.affiliated(AffiliatePeriod.Type.ANY)) continue;
            for (EdbDate2 d2 : ap.get(AffiliatePeriod.Type.REGULAR))
                mergePersonWorks(p, true, d2);
            for (EdbDate2 d2 : ap.get(AffiliatePeriod.Type.MEMBER))
                mergePersonWorks(p, false, d2);
        }
        // Classification runs again because the merges above added works after the earlier
        // requestWorks.
        classifyWorks();
        EdbDate2 cp2 = getCombinedPeriod();
        numberOfRPersons = getNumberOfPersons(AffiliatePeriod.Type.REGULAR, cp2);
        numberOfPersons = getNumberOfPersons(AffiliatePeriod.Type.MEMBER, cp2);
        rpersonMonths = getPersonMonths(AffiliatePeriod.Type.REGULAR, cp2);
        personMonths = getPersonMonths(AffiliatePeriod.Type.MEMBER, cp2);
        WorksPage wpage = printPersonList(mainPage, m_personAffiliatePeriod);
        WorksPage propage = printPersonProfile(mainPage, m_personAffiliatePeriod);
        // One dictionary collects both summaries, which never collide: the regular pass writes
        // under "本務" and the other under "本務+併任".
        UDict dict = new UDict();
        mainPage.print(WorksPage.F_HTML, EdbDoc.createHeading(3, "集計(本務+組織)"));
        printSummary(mainPage, wpage, propage, dict, true);
        mainPage.print(WorksPage.F_HTML, EdbDoc.createHeading(3, "集計(本務+併任+組織)"));
        printSummary(mainPage, wpage, propage, dict, false);
        mainPage.tableEnd(fmt_truss);
        mainPage.close();
        //UTLFファイル保存
        try {
            UTLF u = new UTLF();
            u.setContent(new UTLFContent(dict));
            u.save(new File(mainPage.getDir()+"/summary.utlf"));
        } catch (UTLFException ex) {
            System.err.println(ex);
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }
    /**
     * The rate shown is person-months divided by getMonths(); for example, 60 person-months over
     * 12 months prints as 5.0. When m is 0, the rate text is null to avoid dividing by zero.
     */
    private void printSummary(WorksPage page, WorksPage wpage, WorksPage ppage,UDict dict, boolean regular) {
        AffiliatePeriod.Type type = (regular ? AffiliatePeriod.Type.REGULAR : AffiliatePeriod.Type.MEMBER);
        double m = getMonths();
        page.print(WorksPage.F_HTML, new EdbDoc.Text("教員構成: "+(regular?numberOfRPersons:numberOfPersons)+"名").add(EdbDoc.TextWeight.Bold),
                m > 0 ? new EdbDoc.Text("(" + TextUtility.textFromReal(1,(regular ? rpersonMonths : personMonths)/m) + "人/年)") : null,
                EdbDoc.RawText.NewLine,
                new EdbDoc.Text(" -> "),
                EdbDoc.createBlock(EdbDoc.TextWeight.Bold).add(
                        page.createLinkTo(wpage, regular?"regular":"teacher", "_blank", "教員業績"),
                        new EdbDoc.Text(", "),
                        page.createLinkTo(ppage, regular?"regular":"teacher", "_blank", "教員構成")
                ),
                EdbDoc.RawText.NewLine
        );
        int targetYears = manager.getYears();
        for (int y = 0; y < targetYears; ++y) {
            int year = manager.y2year(y);
            EdbDate2 yperiod = manager.y2period(y);
            int persons = 0;
            double months = 0;
            // Counts use the merged m_personAffiliatePeriod, which includes child and buddy
            // members, rather than the stratum's own person map.
            for (Map.Entry<EdbEID,AffiliatePeriod> entry : m_personAffiliatePeriod.entrySet()) {
                PWorks person = PWorks.getPWorks(entry.getKey());
                if (person == null) continue;
                AffiliatePeriod ap = entry.getValue();
                double mm = ap.getMonths(type, yperiod);
                // A person counts for a year only with positive months in that year. For example,
                // one full-year and one half-year member give 2 persons and 18 months, stored
                // below as 1.5 person-years.
                if (mm > 0) {
                    ++persons;
                    months += mm;
                }
            }
            dict.addNodeObject(new UPath(""+year,regular?"本務":"本務+併任","教員数"), new UInteger(persons));
            dict.addNodeObject(new UPath(""+year,regular?"本務":"本務+併任","教員年"), new UReal(months/12));
        }
        // The summary table is rendered from the dictionary entries just written, for either
        // regular or combined staff.
        page.print(WorksPage.F_HTML, createSummaryWorks(page,dict,false,regular));
    }
}

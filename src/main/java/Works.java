/*
 * Gathers a person's or an organization's works (articles, patents, prizes and social activities)
 * from the EDB database for a period, sorts them by year slot and by category, and renders them as
 * a summary table and as detail lists. A caller goes through request (which dispatches to
 * requestPerson or requestOrganization, then requestWorks and requestExec) to register one table
 * condition for the whole period and one per overlapping year slot. Then classify runs the
 * retrievers and calls classifyWork on each loaded tuple, which fills s_year_kind[y][k].
 * createSummary and printDetail only read those sets, so they must come after classify. manager,
 * edb, tbl and YEARs are inherited from WorksRetriever and shared by every subclass.
 */
import java.util.Arrays;
import java.util.List;

import jp.ac.tokushima_u.db.common.TextUtility;
import jp.ac.tokushima_u.db.utlf.content.UDict;
import jp.ac.tokushima_u.db.utlf.content.UInteger;
import jp.ac.tokushima_u.db.utlf.content.UPath;
import jp.ac.tokushima_u.edb.EdbColumnCondition;
import jp.ac.tokushima_u.edb.EdbCondition;
import jp.ac.tokushima_u.edb.EdbDate;
import jp.ac.tokushima_u.edb.EdbDate2;
import jp.ac.tokushima_u.edb.EdbDatum;
import jp.ac.tokushima_u.edb.EdbDoc;
import jp.ac.tokushima_u.edb.EdbEID;
import jp.ac.tokushima_u.edb.EdbTC;
import jp.ac.tokushima_u.edb.EdbTableCondition;
import jp.ac.tokushima_u.edb.EdbTuple;
import jp.ac.tokushima_u.edb.doc.HTML;
import jp.ac.tokushima_u.edb.tuple.EdbArticle;
import jp.ac.tokushima_u.edb.tuple.EdbOrganization;
import jp.ac.tokushima_u.edb.tuple.EdbPatent;
import jp.ac.tokushima_u.edb.tuple.EdbPerson;
import jp.ac.tokushima_u.edb.tuple.EdbPrize;
import jp.ac.tokushima_u.edb.works.WorksManager;
import jp.ac.tokushima_u.edb.works.WorksPage;
import jp.ac.tokushima_u.edb.works.WorksRetriever;

/**
 * Base of the four concrete subclasses. Each subclass supplies its table, its category list, its
 * date column and how it classifies a tuple, while this class holds the per-year, per-category EID
 * sets and all rendering.
 */
public abstract class Works extends WorksRetriever {
    /* カテゴリ */
    public static class Kind extends WorksRetriever.WorkKind {
        public Kind(int id, String v) {
            super(id, v);
        }
        public Kind(int id, String sv, String nv) {
            super(id, sv, nv);
        }
        public Kind(int id, String sv, String nv, String kn) {
            super(id, sv, nv, kn);
        }
    }
    /* 各業績のカテゴリ一覧 */
    Kind kinds[];
    /* 全データ集合，及び年度・カテゴリで分類したデータ集合 */
    WorksRetriever.Retriever wr_all;
    /**
     * One retriever per year slot, indexed 0..YEARs-1 like the first index of the EID sets;
     * queried() on an entry decides whether that year is shown when "all" is false.
     */
    WorksRetriever.Retriever wr_year[];
    /**
     * EIDs placed by classifyWork, indexed [year slot][kind index].
     */
    protected WorksRetriever.EIDSet s_year_kind[][];
    /**
     * Subset of s_year_kind whose items are judged Latin-script; allocated only when checkLatin is
     * true and null otherwise, so every read below is guarded by checkLatin.
     */
    protected WorksRetriever.EIDSet s_year_kind_latin[][];
    boolean checkLatin = false;
    /* 賞のカテゴリ */
    static final int EID_CATEGORY_Education = 147935;
    static final int EID_CATEGORY_Research = 147936;
    static final int EID_CATEGORY_SocialContribution = 147937;
    static final int EID_CATEGORY_Management = 147940;
    static final int EID_CATEGORY_Support = 147941;
    static final int EID_CATEGORY_Diagnosis = 147942;
    /* 初期化
     *   各系のデータを事前取得
     */
    public static void initialize(WorksManager mgr) {
        /* 基本クラスの初期化 */
        WorksRetriever.initialize(mgr);
        EdbDate2 period = manager.getPeriod();
        (new Article()).prefetch(period,false);
        (new Patent()).prefetch(period,false);
        (new Prize()).prefetch(period,false);
        (new SocialActivity()).prefetch(period,false);
    }

    /* コンストラクタ */
    Works(TableInfo tbl, Kind ks[], boolean chkLatin) {
        super(tbl);
        kinds = ks;

        wr_all = new Retriever();
        wr_year = createRetrievers(YEARs);

        s_year_kind = createEIDSets(YEARs,kinds.length);
        checkLatin = chkLatin;
        if(checkLatin)
            s_year_kind_latin = createEIDSets(YEARs,kinds.length);
    }
    /* 結合 */
    void merge(Works w, EdbDate2 period) {
        wr_all.merge(w.wr_all);
        for(int y = 0; y < YEARs; y++) {
            EdbDate2 yp = manager.y2period(y);
            EdbDate2 p = period.intersection(yp);
            if(!p.isEmpty()) {
                // Equality with the slot means the whole slot is covered, so no per-item date
                // check is needed.
                if(p.equals(yp)) {
                    for(int k = 0; k < kinds.length; k++) {
                        s_year_kind[y][k].addAll(w.s_year_kind[y][k]);
                        if(checkLatin&&w.checkLatin)
                            s_year_kind_latin[y][k].addAll(w.s_year_kind_latin[y][k]);
                    }
                }
                else {
                    // 期間内のものだけ元のretrieve結果から追加
                    for(EdbEID eid: w.wr_year[y].getResultEIDList()) {
                        // The contains check keeps an EID that both sides retrieved from being
                        // added twice.
                        if(!wr_year[y].contains(eid)&&isInPeriod(eid,period))
                            wr_year[y].add(eid);
                    }
                    // 結合
                    for(int k = 0; k < kinds.length; k++) {
                        // 元のkindを追加
                        for(EdbEID eid: w.s_year_kind[y][k])
                            // 未登録かつ期間内
                            if(!s_year_kind[y][k].contains(eid)
                               &&isInPeriod(eid,period))
                                s_year_kind[y][k].add(eid);
                        // Latin sets are touched only when both sides track them, because either
                        // side's array may be null.
                        if(checkLatin&&w.checkLatin)
                            for(EdbEID eid: w.s_year_kind_latin[y][k])
                                if(!s_year_kind_latin[y][k].contains(eid)
                                   &&isInPeriod(eid,period))
                                    s_year_kind_latin[y][k].add(eid);
                    }
                }
            }
        }
    }
    /* periodチェック */
    abstract boolean isInPeriod(EdbEID eid, EdbDate2 period);
    /* リクエスト発行 */
    abstract void requestWorks(EdbDate2 period, EdbCondition condition, boolean doQuery);

    /* 人物 */
    abstract void requestPerson(EdbDate2 period, EdbPerson p, boolean doQuery);
    /* 組織 */
    abstract void requestOrganization(EdbDate2 period, EdbOrganization o, boolean doQuery);
    /** リクエスト発行 */
    public void request(EdbDate2 period, EdbTuple tuple) {
        request(period,tuple,true);
    }
    /** リクエスト発行 */
    public void request(EdbDate2 period, EdbTuple tuple, boolean doQuery) {
        if(tuple.isPerson()) {
            requestPerson(period,(EdbPerson)tuple, doQuery);
        }
        else if(tuple.isOrganization()) {
            requestOrganization(period,(EdbOrganization)tuple, doQuery);
        }
    }
    /* 事前準備(リクエストからの情報を基に検索) */
    public void retrieve() {
        wr_all.retrieve();
        for(int y = 0; y < YEARs; y++)
            wr_year[y].retrieve();
    }

    /* カテゴリ分け */
    abstract void classifyWork(int y, EdbTuple item);
    public void classify() {
        classify(true);
    }
    /**
     * Calls retrieve itself, then loads every EID of each year slot. Tuples that cannot be loaded
     * are skipped, and mapping() is called on each tuple before classifyWork reads its columns.
     */
    public void classify(boolean doClassify)  {
        retrieve();
        for(int y = 0; y < YEARs; y++) {
            for(EdbEID eid: wr_year[y].getResultEIDList()) {
                EdbTuple tuple = edb.getTuple(eid);
                if(tuple==null) continue;
                tuple.mapping();
                classifyWork(y, tuple);
            }
        }
    }
    /* 年度サマリ一覧 */
    EdbDoc.Content createSummary(WorksPage page, WorksPage wpage,
                                 UDict dict, boolean regular, EdbDate2 period,
                                 boolean all) {
        return createSummary(page,wpage,dict,regular,period,all,null);
    }

    /**
     * Builds one table row per kind plus a bottom total row. Each year slot gives one column, or
     * two when pworks is given (pworks' counts, then this object's counts on light gray). Each
     * count is also stored in dict under year/table/kind/(本務 or 本務+併任), with a further "教員" node
     * for pworks counts and a "欧文" node for Latin counts. Example: kinds A=3 and B=0 in one year
     * give cells "3" (linked), "0" (plain), a total row of 3 and a grand total of 3.
     */
    EdbDoc.Content createSummary(WorksPage page, WorksPage wpage,
                                 UDict dict, boolean regular, EdbDate2 period,
                                 boolean all, Works pworks) {
        // The p_ prefix holds pworks counts, the l prefix Latin counts; t* are grand totals and
        // the arrays hold per-year column totals.
        int tsum = 0;
        int ltsum = 0;
        int p_tsum = 0;
        int p_ltsum = 0;
        int ysum[] = new int[YEARs];
        int lysum[] = new int[YEARs];
        int p_ysum[] = new int[YEARs];
        int p_lysum[] = new int[YEARs];
        for(int y = 0; y < YEARs; y++)
            p_lysum[y] = p_ysum[y] = lysum[y] = ysum[y] = 0;     /* 年度毎合計 */

        EdbDoc.Container container = new EdbDoc.Container();

        /*
         *   種類 | 2009(平成21)年度              | 2008                  | 計
         * 　　　　 | 教員数 |全体                  | 教員数 |全体          |
         * A | 1   |    10 latin 5 | 30 latin 10 | 20    |    20 | 20 | 40
         * B | 2   |    10         | 30          | 20    |    20 | 20 | 40
         */

        for(int k = 0; k < kinds.length; k++) {
            EdbDoc.Container html_row = EdbDoc.createTableRow(EdbDoc.TextAlign.Right);
            if(k==0) { /* トップ行 */
                // Added only to the first row and sized kinds.length+1 so that it spans every kind
                // row and the total row.
                EdbDoc.Container cell = EdbDoc.createCell(kinds.length+1,1,
                                                          tbl.name,EdbDoc.CellType.Header,EdbDoc.TextAlign.Center);
                if(checkLatin)
                    cell.add(EdbDoc.Text.NewLine,EdbDoc.Text.NewLine,
                             manager.createLatinDescription(true));
                html_row.add(cell);
            }

            Kind kind = kinds[k];
            // kn is the kind's display name, or its EID when the name is not valid text.
            String kn;
            if(TextUtility.textIsValid(kind.kname))
                kn = kind.kname;
            else
                kn = ""+kind.eid;

            html_row.add(EdbDoc.createCell(kn,new EdbDoc.AttributeSpi[]{EdbDoc.CellType.Header,EdbDoc.TextAlign.Center}));
            int sum=0,lsum=0;
            int p_sum=0,p_lsum=0;
            // ここから年次の loop
            for(int y = 0; y < YEARs; y++) {
                // A year that was not queried, when "all" is false, gets blank cells, one per
                // column it would have filled, so the columns stay aligned.
                if(!all&&!wr_year[y].queried()) {
                    if(pworks!=null)
                        html_row.add(EdbDoc.BlankCell);
                    html_row.add(EdbDoc.BlankCell);
                }
                else {
                    int year = manager.y2year(y);
                    // Dictionary key for this cell; the last part tells whether the regular flag
                    // was set.
                    UPath path = new UPath(""+year,tbl.name,kn,(regular?"本務":"本務+併任"));
                    if(pworks!=null) {
                        // 探す
                        WorksRetriever.EIDSet ca = pworks.s_year_kind[y][k];
                        int siz = ca.size();
                        EdbDoc.Container cell = EdbDoc.createCell();
                        // Only a non-zero count links to the detail anchor; the anchor text
                        // matches the id that printDetail gives the definition term.
                        if(siz>0)
                            cell.add(page.createLinkTo(wpage,(year+"."+tbl.getTable().eid()+"."+k),"_blank",
                                                       new EdbDoc.IntegerText(siz)).add(EdbDoc.TextWeight.Bold));
                        else
                            cell.add(new EdbDoc.IntegerText(siz).add(EdbDoc.TextWeight.Bold));
                        // pworks counts sit one level below the own counts under "教員", and Latin
                        // counts one level further under "欧文".
                        UPath p = new UPath(path,"教員");
                        dict.addNodeObject(p,new UInteger(siz));
                        if(checkLatin) {
                            int n = pworks.s_year_kind_latin[y][k].size();
                            cell.add(EdbDoc.Text.NewLine,manager.createLatinValue(n));
                            p = new UPath(p,"欧文");
                            dict.addNodeObject(p,new UInteger(n));
                        }
                        html_row.add(cell);
                        p_sum += siz;
                        if(checkLatin)
                            p_lsum += pworks.s_year_kind_latin[y][k].size();
                        p_ysum[y] += siz;
                        if(checkLatin)
                            p_lysum[y] += pworks.s_year_kind_latin[y][k].size();
                    }
                    {
                        WorksRetriever.EIDSet ca = s_year_kind[y][k];
                        int siz = ca.size();
                        EdbDoc.Container cell =
                            EdbDoc.createCell().bgc(pworks!=null?WorksPage.LightGRAY:null);
                        if(siz>0)
                            cell.add(page.createLinkTo(wpage,(year+"."+tbl.getTable().eid()+"."+k),"_blank",
                                                       new EdbDoc.IntegerText(siz)).add(EdbDoc.TextWeight.Bold));
                        else
                            cell.add(new EdbDoc.IntegerText(siz).add(EdbDoc.TextWeight.Bold));
                        // The own count is stored directly at path, with no "教員" node.
                        UPath p = new UPath(path);
                        dict.addNodeObject(p,new UInteger(siz));
                        if(checkLatin) {
                            int n = s_year_kind_latin[y][k].size();
                            cell.add(EdbDoc.Text.NewLine,manager.createLatinValue(n));
                            p = new UPath(p,"欧文");
                            dict.addNodeObject(p,new UInteger(n));
                        }
                        html_row.add(cell);

                        sum += siz;
                        if(checkLatin)
                            lsum += s_year_kind_latin[y][k].size();
                        ysum[y] += siz;
                        if(checkLatin)
                            lysum[y] += s_year_kind_latin[y][k].size();
                    }
                }
            }
            // ここまで年次の loop

            // ここから年次合計
            if(pworks!=null) {
                EdbDoc.Container cell = EdbDoc.createCell(new EdbDoc.IntegerText(p_sum).add(EdbDoc.TextWeight.Bold));
                if(checkLatin)
                    cell.add(EdbDoc.Text.NewLine,manager.createLatinValue(p_lsum));
                html_row.add(cell);
                p_tsum += p_sum;
                p_ltsum += p_lsum;
            }
            // This cell is added for every row; the pworks total cell before it appears only when
            // pworks is given.
            EdbDoc.Container cell = EdbDoc.createCell().bgc(pworks!=null?WorksPage.LightGRAY:null);
            cell.add(new EdbDoc.IntegerText(sum).add(EdbDoc.TextWeight.Bold));
            if(checkLatin)
                cell.add(EdbDoc.Text.NewLine,manager.createLatinValue(lsum));
            html_row.add(cell);
            tsum += sum;
            ltsum += lsum;

            container.add(html_row);
        }
        {
            /* 最下行(年次毎総計) */
            EdbDoc.Container html_row =
                EdbDoc.createTableRow(EdbDoc.TextAlign.Right).bgc(WorksPage.GRAY);
            html_row.add(EdbDoc.createCell("合計",new EdbDoc.AttributeSpi[]{EdbDoc.CellType.Header,EdbDoc.TextAlign.Center}));
            for(int y = 0; y < YEARs; y++) {
                if(!all&&!wr_year[y].queried()) {
                    if(pworks!=null)
                        html_row.add(EdbDoc.BlankCell);
                    html_row.add(EdbDoc.BlankCell);
                }
                else {
                    int year = manager.y2year(y);
                    // Same key as the kind rows but without the kind part, so year totals sit one
                    // level higher in dict.
                    UPath path = new UPath(""+year,tbl.name,(regular?"本務":"本務+併任"));
                    if(pworks!=null) {
                        // 教員数
                        EdbDoc.Container cell = EdbDoc.createCell();
                        cell.add(new EdbDoc.IntegerText(p_ysum[y]).add(EdbDoc.TextWeight.Bold));
                        UPath p = new UPath(path,"教員");
                        dict.addNodeObject(p,new UInteger(p_ysum[y]));
                        if(checkLatin) {
                            cell.add(EdbDoc.Text.NewLine,manager.createLatinValue(p_lysum[y]));
                            p = new UPath(p,"欧文");
                            dict.addNodeObject(p,new UInteger(p_lysum[y]));
                        }
                        html_row.add(cell);
                    }
                    EdbDoc.Container cell = EdbDoc.createCell();
                    cell.add(new EdbDoc.IntegerText(ysum[y]).add(EdbDoc.TextWeight.Bold));
                    UPath p = new UPath(path);
                    dict.addNodeObject(p,new UInteger(ysum[y]));
                    if(checkLatin) {
                        cell.add(EdbDoc.Text.NewLine,manager.createLatinValue(lysum[y]));
                        p = new UPath(p,"欧文");
                        dict.addNodeObject(p,new UInteger(lysum[y]));
                    }
                    html_row.add(cell);
                }
            }
            if(pworks!=null) {
                EdbDoc.Container cell = EdbDoc.createCell(new EdbDoc.IntegerText(p_tsum).add(EdbDoc.TextWeight.Bold));
                if(checkLatin)
                    cell.add(EdbDoc.Text.NewLine,manager.createLatinValue(p_ltsum));
                html_row.add(cell);
            }
            EdbDoc.Container cell =  EdbDoc.createCell(new EdbDoc.IntegerText(tsum).add(EdbDoc.TextWeight.Bold));
            if(checkLatin)
                cell.add(EdbDoc.Text.NewLine,manager.createLatinValue(ltsum));
            html_row.add(cell);
            container.add(html_row);
        }
        return container;
    }
    /* 総数 */
    int getSum() {
        int sum = 0;
        for(int y = 0; y < YEARs; y++) {
            for(int k = 0; k < kinds.length; k++) {
                sum += s_year_kind[y][k].size();
            }
        }
        return sum;
    }
    /* 年度別総数 */
    int getSumOfYear(int y) {
        int sum = 0;
        for(int k = 0; k < kinds.length; k++) {
            sum += s_year_kind[y][k].size();
        }
        return sum;
    }
    /* Latin総数 */
    int getLatinSum() {
        // Returns 0 when Latin tracking is off, since the Latin arrays are then null.
        if(!checkLatin) return 0;
        int sum = 0;
        for(int y = 0; y < YEARs; y++) {
            for(int k = 0; k < kinds.length; k++) {
                sum += s_year_kind_latin[y][k].size();
            }
        }
        return sum;
    }
    /* 年度別総数 */
    int getLatinSumOfYear(int y) {
        // Same guard as getLatinSum, for one year slot.
        if(!checkLatin) return 0;
        int sum = 0;
        for(int k = 0; k < kinds.length; k++) {
            sum += s_year_kind_latin[y][k].size();
        }
        return sum;
    }
    /* 最終更新日 */
    EdbDate getLatestUpdate() {
        return wr_all.getLatestUpdateDate();
    }

    /**
     * Output format combining F_WP and F_USS; it is used for the second rendering that
     * createDetailList and printDetail produce.
     */
    static WorksPage.FMT fmt_truss = new WorksPage.FMT(new WorksPage.FMT[]{WorksPage.F_WP,WorksPage.F_USS});
    /*
     一覧リストの作成
     以下のものからなる:
     <truss>
     - table (for truss)
     <HTML>
     - table
     */
    private EdbDoc.Container createDetailList(WorksPage page, EIDSet ca, EIDSet ca_p) {
        EdbDoc.Container table = EdbDoc.createTable(HTML.Style.Border_none,
                                                    HTML.Attr.Width_p100,new HTML.Attr("cellpadding","0"),
                                                    EdbDoc.TextSize.p90);
        EdbDoc.Container truss_container = new EdbDoc.Container();

        int n = 1;
        for(EdbEID eid: tbl.l_all) {
            if(!ca.contains(eid)) continue;
            EdbDoc.Container html_row =
                EdbDoc.createTableRow(EdbDoc.TextAlign.Top,EdbDoc.TextAlign.Right).
                bgc(n%2==0?"#e0e0ff":"#e0ffe0");
            EdbDoc.Container truss_row = EdbDoc.createTableRow();
            EdbDoc.Container cell = EdbDoc.createCell(n+")",new EdbDoc.AttributeSpi[]{EdbDoc.TextSize.p90});
            // The same cell object is added to both rows, so a later change to it shows in both
            // renderings.
            html_row.add(cell);
            truss_row.add(cell);
            n++;
            cell = EdbDoc.createCell();
            if(ca_p!=null&&!ca_p.contains(eid))
                cell.addText("(組織)");
            truss_row.add(cell);
            cell = EdbDoc.createCell(page.createContent(eid),new EdbDoc.AttributeSpi[]{EdbDoc.TextAlign.Left});
            html_row.add(cell);
            truss_row.add(cell);
            html_row.add(EdbDoc.createCell(page.createLinkToEDBBySelector(eid,3),
                                           new EdbDoc.AttributeSpi[]{EdbDoc.TextSize.p85}));
            if(ca_p!=null) {
                cell =
                    EdbDoc.createCell(new EdbDoc.AttributeSpi[]{EdbDoc.TextSize.p85,EdbDoc.Attribute.NoWrap});
                if(!ca_p.contains(eid))
                    cell.add(new EdbDoc.Text("(組織)"));
                html_row.add(cell);
            }
            table.add(html_row);
            truss_container.add(truss_row);
        }
        // Each table is wrapped with limitFMT so that each one is output only in its own format.
        return new EdbDoc.Container(page.limitFMT(WorksPage.F_HTML,table),
                                    page.limitFMT(fmt_truss,truss_container));
    }

    /**
     * A list longer than this goes to its own page; a list of exactly 64 still stays inline.
     */
    static final int ThrowOtherPageSize = 64; // 64超で別ページ出力
    /*
     結果を出力
     <一覧>
     - 全項目一覧
     <年度・種別毎>
     - について
     - 説明
     - 件数（総数）
     - リスト一覧
     */
    void printDetail(WorksPage page, EdbDate2 period, boolean all) {
        printDetail(page,period,all,null);
    }
    /**
     * First writes a separate "-ALL" page listing every whole-period result, if there are any,
     * with a count and a link on the main page. Then, for each year slot that is shown ("all" or
     * queried), it writes one definition list per kind with an anchor, the query condition text
     * and the items, either inline or on a separate page.
     */
    void printDetail(WorksPage page, EdbDate2 period, boolean all,
                     Works pworks) {
        // <一覧>
        {
            List<EdbEID> l_all = wr_all.getResultEIDList();
            if(l_all.size()>0) {
                WorksPage opage =
                    new WorksPage(edb,page.getDir0(),page.getDepth(),
                                   (page.getFilename()+"-ALL"));
                opage.open(page.getTitle()+"("+tbl.name+")",WorksPage.F_HTML,WorksPage.F_USS);
                page.print(WorksPage.F_HTML,new EdbDoc.Text(""+l_all.size()+"件 -> "));
                page.print(WorksPage.F_HTML,page.createLinkTo(opage,null,null,"全リスト"));
                List<EdbEID> result = null;
                // The comparison list comes from pworks' whole-period result and marks items that
                // pworks did not return.
                if(pworks!=null) result = pworks.wr_all.getResultEIDList();
                opage.print(createDetailList(opage,new EIDSet(l_all),result!=null?new EIDSet(result):null));
                opage.close();
            }
        }
        EdbDoc.Container truss_table = EdbDoc.createTable();
        // <年度・種別毎>
        for(int y = 0; y < YEARs; y++) {
            if(all||wr_year[y].queried()) {
                int year = manager.y2year(y);
                for(int k = 0; k < kinds.length; k++) {
                    Kind kind = kinds[k];
                    String kn = tbl.name;
                    if(TextUtility.textIsValid(kind.kname))
                        kn = kn + ":" + kind.kname;
                    else
                        kn = kn + ":" + kind.eid;
                    EdbDoc.Container listing = EdbDoc.createListing(EdbDoc.ListingType.Definition);
                    // The id year.tableEid.k is the same target that createSummary links to.
                    listing.add(EdbDoc.createDefinitionTerm(EdbDoc.TextWeight.Bold,HTML.Attr.v_id((year+"."+tbl.getTable().eid()+"."+k))).
                                addText(manager.year2name(year)+"("+manager.year2name_ja(year)+")"
                                        + " / " + kind.name));
                    truss_table.add(EdbDoc.createTableRow().add(EdbDoc.createCell(manager.year2name(year)+"("+manager.year2name_ja(year)+")"
                                                                                  + " / " + kind.name)));
                    // <説明>
                    if(wr_year[y].queried())
                        listing.add(EdbDoc.createDefinitionDescription(EdbDoc.TextSize.p90).
                                    addText(wr_year[y].getCondition().makeEGCondition().replaceAll("\\\\","\\\\\\\\")));
                    // <件数>, <リスト一覧>
                    EIDSet ca = s_year_kind[y][k];
                    if(ca.size()==0)
                        listing.add(EdbDoc.createDefinitionDescription("(なし)"));
                    else {
                        EdbDoc.Container item = EdbDoc.createDefinitionDescription();
                        // Separate page file name gets "-year-k" appended, so each year and kind
                        // pair gets its own file.
                        if(ca.size()>ThrowOtherPageSize) {
                            WorksPage opage =
                                new WorksPage(edb,page.getDir0(),page.getDepth(),
                                               (page.getFilename()+"-"+year+"-"+k));
                            opage.open(page.getTitle()+"("+tbl.name+":"+year+":"+kind.name+")",
                                        WorksPage.F_HTML,WorksPage.F_USS);
                            item.add(new EdbDoc.IntegerText(ca.size()),
                                     new EdbDoc.Text("件 -> "),
                                     page.createLinkTo(opage,null,null,"別ページ"));
                            opage.copyEOI(page);
                            opage.print(createDetailList(opage,ca,pworks!=null?pworks.s_year_kind[y][k]:null));
                            opage.close();
                        }
                        else {
                            EdbDoc.Content con = createDetailList(page,ca,pworks!=null?pworks.s_year_kind[y][k]:null);
                            item.add(con);
                            // Only inline lists are added to the fmt_truss table; lists sent to
                            // separate pages appear there only as their heading row.
                            truss_table.add(con);
                        }
                        listing.add(item);
                    }
                    page.print(WorksPage.F_HTML,listing);
                }
            }
        }
        // The fmt_truss table holds every heading row and the inline lists gathered above.
        page.print(fmt_truss,truss_table);
    }
    /**
     * Registers nothing when doQuery is false. tcon entries may be null for years that do not
     * overlap the period, and they are passed to request unchanged.
     */
    void requestExec(EdbTableCondition tcon_all, EdbTableCondition tcon[], boolean doQuery) {
        if(doQuery)
            wr_all.request(tcon_all);
        for(int y = 0; y < YEARs; y++) {
            if(doQuery)
                wr_year[y].request(tcon[y]);
        }
    }
    /**
     * Adds c to the whole-period condition and to every non-null year condition, then registers
     * them all.
     */
    void requestExec(EdbTableCondition tcon_all, EdbTableCondition tcon[],
                     EdbCondition c, boolean doQuery) {
        tcon_all.addCondition(c);
        for(int y = 0; y < YEARs; y++)
            if(tcon[y]!=null)
                tcon[y].addCondition(c);
        requestExec(tcon_all,tcon,doQuery);
    }
    /**
     * Same as the single-condition overload, for an array of conditions.
     */
    void requestExec(EdbTableCondition tcon_all, EdbTableCondition tcon[],
                     EdbCondition c[], boolean doQuery) {
        tcon_all.addConditions(c);
        for(int y = 0; y < YEARs; y++)
            if(tcon[y]!=null)
                tcon[y].addConditions(c);
        requestExec(tcon_all,tcon,doQuery);
    }
    /*
     各系
     */
    /**********************************
     *** 各系: Article
     **********************************/

    static class Article extends Works {
        /**
         * Articles are matched on @.date and tracked with Latin counts.
         */
        static TableInfo myTbl =
            new TableInfo("著作","article");
        /**
         * Column that holds the persons of an article.
         */
        public List<String> getPersonXN() {
            return Arrays.asList("@.author");
        }
        public List<String> getOrganizationXN(){
            return Arrays.asList("@.organization");
        }
        /**
         * The array order is the kind index k. An item whose @.kind EID matches none of these ids
         * is not placed in any set.
         */
        static Kind myKinds[] = {
            new Kind(10442,"著書"),
            new Kind(10443,"学術論文 (審査論文)"),
            new Kind(60752,"学術論文 (紀要その他)"),
            new Kind(10444,"学術レター"),
            new Kind(10445,"総説・解説"),
            new Kind(10446,"国際会議"),
            new Kind(20015,"国内講演発表"),
            new Kind(60746,"作品等"),
            new Kind(10447,"その他・研究会"),
            new Kind(60753,"報告書"),
            new Kind(0,"(未定義)"),
        };
        /**
         * Condition on the article table restricting @.date to period.
         */
        public EdbTableCondition baseCondition(EdbDate2 period) {
            return new EdbTableCondition(myTbl.getTable(),EdbColumnCondition.createCondition(myTbl.getTable(),"@.date",period));
        }
        Article() {
            super(myTbl,myKinds,true);
        }
        /**
         * For each year slot it builds the slot's begin..end range and, if that range overlaps
         * period, a condition on their intersection; otherwise the slot's entry stays null.
         * Example: a period covering two of five slots leaves three nulls, which requestExec
         * passes on and the condition overloads skip.
         */
        void requestWorks(EdbDate2 period, EdbCondition condition, boolean doQuery) {
            EdbTableCondition tcon_all = baseCondition(period);
            EdbTableCondition tcon[] = new EdbTableCondition[YEARs];
            for(int y = 0; y < YEARs; y++) {
                EdbDate2 p2 = new EdbDate2(manager.y2begin(y),manager.y2end(y));
                if(p2.isOverlap(period))
                    tcon[y] = baseCondition(p2.intersection(period));
                else
                    tcon[y] = null;
            }
            requestExec(tcon_all,tcon,condition,doQuery);
        }
        void requestPerson(EdbDate2 period, EdbPerson p, boolean doQuery) {
            requestWorks(period,EdbColumnCondition.createCondition(myTbl.getTable(),"@.author",p.eid()),doQuery);
        }
        void requestOrganization(EdbDate2 period, EdbOrganization o, boolean doQuery) {
            requestWorks(period,EdbColumnCondition.createCondition(myTbl.getTable(),"@.organization",o.eid()),doQuery);
        }
        /**
         * Puts the article in every kind whose eid equals the first valid @.kind EID, and also in
         * that kind's Latin set when the language and title are judged Latin.
         */
        void classifyWork(int y, EdbTuple item) {
            EdbEID eid = item.eid();
            int kind = EdbTC.getFirstValidEID(item.seek("@.kind")).get();
            for(int k = 0; k < kinds.length; k++) {
                if(kinds[k].eid==kind) {
                    s_year_kind[y][k].add(eid);
                    if(checkLatin&&languageIsLatin(item, "@.language","@.title"))
                        s_year_kind_latin[y][k].add(eid);
                }
            }
        }
        /**
         * The article's date must lie inside period; an article that cannot be loaded counts as
         * outside.
         */
        boolean isInPeriod(EdbEID eid, EdbDate2 period) {
            EdbArticle article = edb.getArticle(eid);
            if(article==null) return false;
            return period.isInner(article.getDate());
        }
    }

    /**********************************
     *** 各系: Patent
     **********************************/

    static class Patent extends Works {
        static TableInfo myTbl =
            new TableInfo("特許","patent");
        /**
         * Both inventor and applicant columns hold persons here, while requestPerson matches only
         * @.inventor.
         */
        public List<String> getPersonXN() {
            return Arrays.asList("@.inventor",
                                 "@.applicant"
                                 );
        }
        public List<String> getOrganizationXN(){
            return Arrays.asList("@.organization"
                                 );
        }
        static Kind myKinds[] = {
            new Kind(10463,"特許","特許"),
            new Kind(10464,"実用新案","実用新案"),
            new Kind(373934,"意匠","意匠"),
        };
        /**
         * Patents are matched by application date rather than by @.date.
         */
        public EdbTableCondition baseCondition(EdbDate2 period) {
            return new EdbTableCondition(myTbl.getTable(),EdbColumnCondition.createCondition(myTbl.getTable(),"@.apply.date",period));
        }
        Patent() {
            super(myTbl,myKinds,false);
        }
        void requestWorks(EdbDate2 period, EdbCondition condition, boolean doQuery) {
            EdbTableCondition tcon_all = baseCondition(period);
            EdbTableCondition tcon[] = new EdbTableCondition[YEARs];
            for(int y = 0; y < YEARs; y++) {
                EdbDate2 p2 = new EdbDate2(manager.y2begin(y),manager.y2end(y));
                if(p2.isOverlap(period))
                    tcon[y] = baseCondition(p2.intersection(period));
                else
                    tcon[y] = null;
            }
            requestExec(tcon_all,tcon,condition,doQuery);
        }
        void requestPerson(EdbDate2 period, EdbPerson p, boolean doQuery) {
            requestWorks(period,EdbColumnCondition.createCondition(myTbl.getTable(),"@.inventor",p.eid()),doQuery);
        }
        void requestOrganization(EdbDate2 period, EdbOrganization o, boolean doQuery) {
            requestWorks(period,EdbColumnCondition.createCondition(myTbl.getTable(),"@.organization",o.eid()),doQuery);
        }
        /**
         * No Latin sets are filled because Patent is built with checkLatin false.
         */
        void classifyWork(int y, EdbTuple item) {
            EdbEID eid = item.eid();
            int kind = EdbTC.getFirstValidEID(item.seek("@.kind")).get();     // 種別
            for(int k = 0; k < kinds.length; k++) {
                if(kinds[k].eid==kind)
                    s_year_kind[y][k].add(eid);
            }
        }
        boolean isInPeriod(EdbEID eid, EdbDate2 period) {
            // The application date must lie inside period.
            EdbPatent patent = edb.getTuple(EdbPatent.class,eid);
            if(patent==null) return false;
            return period.isInner(patent.getApplyDate());
        }
    }

    /**********************************
     *** 各系: Prize
     **********************************/

    static class Prize extends Works {
        static TableInfo myTbl =
            new TableInfo("賞","prize");
        public List<String> getPersonXN() {
            return Arrays.asList("@.awardee");
        }
        public List<String> getOrganizationXN(){
            return Arrays.asList("@.organization");
        }
        /**
         * The array order must match the indices set in classifyWork: 0 education, 1 research, 2
         * social contribution.
         */
        static Kind myKinds[] = {
            new Kind(EID_CATEGORY_Education,"賞(教育)","教育"),
            new Kind(EID_CATEGORY_Research,"賞(研究)","研究"),
            new Kind(EID_CATEGORY_SocialContribution,"賞(社会貢献)","社会貢献"),
        };
        public EdbTableCondition baseCondition(EdbDate2 period) {
            return new EdbTableCondition(myTbl.getTable(),EdbColumnCondition.createCondition(myTbl.getTable(),"@.date",period));
        }
        Prize() {
            super(myTbl,myKinds,false);
        }
        void requestWorks(EdbDate2 period, EdbCondition condition, boolean doQuery) {
            EdbTableCondition tcon_all = baseCondition(period);
            EdbTableCondition tcon[] = new EdbTableCondition[YEARs];
            for(int y = 0; y < YEARs; y++) {
                EdbDate2 p2 = new EdbDate2(manager.y2begin(y),manager.y2end(y));
                if(p2.isOverlap(period))
                    tcon[y] = baseCondition(p2.intersection(period));
                else
                    tcon[y] = null;
            }
            requestExec(tcon_all,tcon,condition,doQuery);
        }
        void requestPerson(EdbDate2 period, EdbPerson p, boolean doQuery) {
            requestWorks(period,EdbColumnCondition.createCondition(myTbl.getTable(),"@.awardee",p.eid()),doQuery);
        }
        void requestOrganization(EdbDate2 period, EdbOrganization o, boolean doQuery) {
            requestWorks(period,EdbColumnCondition.createCondition(myTbl.getTable(),"@.organization",o.eid()),doQuery);
        }
        /**
         * Maps the first valid @.category EID to a kind index. Zero and any category not listed
         * fall to index 1 (research); for example a prize whose category is
         * EID_CATEGORY_Management is counted as research.
         */
        void classifyWork(int y, EdbTuple item) {
            EdbEID eid = item.eid();
            int kind = 0;
            switch(EdbTC.getFirstValidEID(item.seek("@.category")).get()) {
                default:
                case 0:
                    kind = 1;
                    break;
                case EID_CATEGORY_Education:
                    kind = 0;
                    break;
                case EID_CATEGORY_Research:
                    kind = 1;
                    break;
                case EID_CATEGORY_SocialContribution:
                    kind = 2;
                    break;
            }
            s_year_kind[y][kind].add(eid);
        }
        boolean isInPeriod(EdbEID eid, EdbDate2 period) {
            EdbPrize prize = edb.getTuple(EdbPrize.class,eid);
            if(prize==null) return false;
            return period.isInner(prize.getDate());
        }
    }

    /**********************************
     *** 各系: SocialActivity
     **********************************/

    static class SocialActivity extends Works {
        /**
         * Social activities have a single kind, so every item lands at index 0.
         */
        static TableInfo myTbl =
            new TableInfo("社会活動","socialactivity");
        public List<String> getPersonXN() {
            return Arrays.asList("@.person");
        }
        public List<String> getOrganizationXN() {
            return Arrays.asList("@.organization");
        }
        static Kind myKinds[] = {
            new Kind(0,"社会活動","社会活動"),
        };
        /**
         * Matched on the post period column, which holds a range rather than a single date.
         */
        public EdbTableCondition baseCondition(EdbDate2 period) {
            return new EdbTableCondition(myTbl.getTable(),
                                         EdbColumnCondition.createCondition(myTbl.getTable(),"@.post.period",period));
        }
        SocialActivity() {
            super(myTbl,myKinds,false);
        }
        void requestWorks(EdbDate2 period, EdbCondition condition, boolean doQuery) {
            EdbTableCondition tcon_all = baseCondition(period);
            EdbTableCondition tcon[] = new EdbTableCondition[YEARs];
            for(int y = 0; y < YEARs; y++) {
                EdbDate2 p2 = new EdbDate2(manager.y2begin(y),manager.y2end(y));
                if(p2.isOverlap(period))
                    tcon[y] = baseCondition(p2.intersection(period));
                else
                    tcon[y] = null;
            }
            requestExec(tcon_all,tcon,condition,doQuery);
        }
        void requestPerson(EdbDate2 period, EdbPerson p, boolean doQuery) {
            requestWorks(period,EdbColumnCondition.createCondition(myTbl.getTable(),"@.person",p.eid()),doQuery);
        }
        void requestOrganization(EdbDate2 period, EdbOrganization o, boolean doQuery) {
            requestWorks(period,EdbColumnCondition.createCondition(myTbl.getTable(),"@.organization",o.eid()),doQuery);
        }
        void classifyWork(int y, EdbTuple item) {
            EdbEID eid = item.eid();
            s_year_kind[y][0].add(eid);
        }
        /**
         * Unlike the other subclasses, which need one date inside period, it accepts the item when
         * any of its @.post.period ranges overlaps period.
         */
        boolean isInPeriod(EdbEID eid, EdbDate2 period) {
            EdbTuple tuple = edb.getTuple(eid);
            if(tuple==null) return false;
            for(EdbDatum datum : tuple.seek("@.post.period"))
                if(period.isOverlap(datum.getDate2()))
                    return true;
            return false;
        }
    }
}

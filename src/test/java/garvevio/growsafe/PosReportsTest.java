/*
 * Robolectric tests that drive the POS tab's reports screens and check what each screen shows
 * after it loads. Each test builds MainActivity after starting a session through AppHost, selects
 * the POS tab, and then taps tiles. It picks a branch from a dialog list and drills down through
 * list rows, checking row texts, bar and line chart values, panel backgrounds and the address
 * loaded into the report WebView. Every helper works on the `main` field that openPos sets, so
 * openPos (directly or through openReport) must run first. Looper idling runs the work a click
 * posts, and AppHost.settle follows each step that asks for data.
 */
package garvevio.growsafe;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import backoffice.BackOffice;
import garvevio.growsafe.pos.DashboardPOSDSR1;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PosReportsTest {

    /**
     * Computed once when the class loads; tests use it for expected day labels, for the ISO date
     * in report addresses and for the month and year parameters.
     */
    private static final LocalDate FIRST = LocalDate.now().withDayOfMonth(1);
    private MainActivity main;

    /** Blue Wave's session (on POS, the dashboard stores), at the POS tab. */
    private void openPos() throws Exception {
        AppHost.start("gs_bluewave");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // Selecting the tab posts work, and idling runs it so the tab's views exist before the
        // first findViewById.
        MainActivity.bottomBar.selectTabAtPosition(4);
        idle();
    }

    /** Reports, one of its tiles, then a branch of the picker (0 is all branches). */
    private void openReport(int tile, int branch) throws Exception {
        openPos();
        tap(R.id.pos_reports);
        AppHost.settle();
        tap(tile);
        // The picker is whatever dialog opened last, so this lookup must follow the tile tap with
        // no other dialog in between.
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.mi_ListView);
        assertEquals(asList("All Branches", "Seef Mall", "Juffair"), rows(picker, R.id.posbranchname));
        // Only the first row, the all-branches entry, gets the green panel; each branch row gets
        // the blue one.
        assertEquals(R.drawable.greenpanel_gradient, background(picker.getChildAt(0)));
        assertEquals(R.drawable.bluepanel_gradient, background(picker.getChildAt(1)));
        // The position is passed as both position and id, so adapters that read either one see the
        // same branch index.
        picker.performItemClick(picker.getChildAt(branch), branch, branch);
        idle();
        AppHost.settle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static int background(View row) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, which
        // lets tests compare it with R.drawable ids; the row must contain a mainLayout view.
        return shadowOf(row.findViewById(R.id.mainLayout).getBackground()).getCreatedFromResId();
    }

    private static List<String> rows(ListView list, int... textIds) {
        // populateItems makes the ListView create a child for each adapter item, without which
        // getChildAt would return null.
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textIds) {
                // Texts are joined with " | ", so ids for name, count and amount give "Month total
                // | 2 | 10.700"; an empty leading text also drops the following separator, because
                // the builder is still empty.
                row.append(row.length() > 0 ? " | " : "").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            }
            texts.add(row.toString());
        }
        return texts;
    }

    private List<String> rows(int listId, int... textIds) {
        return rows((ListView) main.findViewById(listId), textIds);
    }

    private void tapRow(int listId, int position) {
        clickRow(listId, position);
        idle();
    }

    /**
     * Unlike tapRow, this does not idle, so the work the click posted stays pending until the
     * caller idles, which is what lets leave pop the screen first.
     */
    private void clickRow(int listId, int position) {
        ListView list = main.findViewById(listId);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Taps a row of a list; the screen it opens loads its report. */
    private void openRow(int listId, int position) throws Exception {
        tapRow(listId, position);
        AppHost.settle();
    }

    private String loadedUrl() {
        return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Taps a report's tile and a branch of its picker (the report opens at the next idle). */
    private void pick(int tile, int branch) {
        tap(tile);
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.mi_ListView);
        shadowOf(picker).populateItems();
        picker.performItemClick(picker.getChildAt(branch), branch, branch);
    }

    /** Opens the screen a click asked for and goes back from it at once, before its answer can arrive; then lets the answer in. */
    private void leave() throws Exception {
        // The immediate pop removes the newly opened screen before its data arrives, and settling
        // then delivers that data to a screen that is already gone.
        main.getSupportFragmentManager().popBackStackImmediate();
        AppHost.settle();
    }

    private void back(int screens) {
        for (int i = 0; i < screens; i++) {
            // Pops without idling or settling, so callers count the screens opened since the last
            // tile: a day list, a month list, item lists.
            main.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /** Removes records of the stand-in, e.g. "possale" (nothing sold yet). */
    private static void delete(String records) throws Exception {
        // The DELETE is wrapped in a SELECT over the deleted rows so it can go through the query
        // call, which returns a result; the count is discarded and the argument is pasted in
        // unescaped.
        BackOffice.query("SELECT COUNT(*) FROM OLD TABLE (DELETE FROM " + records + ")");
    }

    @Test
    public void reportsLeftBeforeTheirEmptyAnswerArriveLeaveTheAppRunning() throws Exception {
        // Each step below opens a report and leaves it before its answer arrives, several of them
        // after data was deleted so the answer is empty; the test passes if the app still shows
        // the branch list at the end.
        openPos();
        tap(R.id.pos_reports);
        AppHost.settle();
        pick(R.id.posre_categ, 2);
        AppHost.settle();
        clickRow(R.id.mis_lv, 1); // no Desserts sold in Juffair
        leave();
        back(1);
        pick(R.id.posre_item, 2);
        AppHost.settle();
        openRow(R.id.categList, 1);
        clickRow(R.id.categList, 0); // no Umm Ali sold in Juffair
        leave();
        back(2);
        pick(R.id.posre_dsr, 2);
        AppHost.settle();
        // With branch 5002's sales gone, the month row clicked next gets an empty day list.
        delete("possale WHERE branch_id = 5002");
        clickRow(R.id.mis_lv, 0);
        leave();
        back(1);
        pick(R.id.posre_item, 1);
        AppHost.settle();
        openRow(R.id.categList, 0);
        openRow(R.id.categList, 0);
        // All sales are gone, so the item's month row asks for days with nothing in them.
        delete("possale");
        clickRow(R.id.mis_lv, 0);
        leave();
        back(3);
        pick(R.id.posre_dsr, 1);
        leave();
        // Without menu items and categories, the categories report for all branches gets an empty
        // answer.
        delete("posmenu");
        delete("poscategory");
        pick(R.id.posre_categ, 0);
        leave();
        back(1);
        // With no licence records, the licence screen opened next loads an empty list.
        delete("poslicense");
        main.findViewById(R.id.pos_license).performClick();
        leave();
        main.pushFragment(DashboardPOSDSR1.newInstance(1));
        idle();
        AppHost.settle();
        clickRow(R.id.mis_lv, 1);
        leave();
        assertEquals(asList("All Branches", "Seef Mall", "Juffair"), rows(R.id.mis_lv, R.id.posbranchname));
    }

    @Test
    public void theLicencesListEachBranch() throws Exception {
        openPos();
        tap(R.id.pos_license);
        AppHost.settle();
        assertEquals(asList("Seef Mall | GSPOS-5001-SEEF | 02 Mar 2026 21:40 | Active", "Juffair | GSPOS-5002-JUFR | 28 Nov 2025 09:15 | Expired"),
                rows(R.id.mis_lv, R.id.licence_name, R.id.licence_license, R.id.licence_lastsync, R.id.licence_active));
    }

    @Test
    public void dailySalesGoFromMonthsToDaysToTheReportPage() throws Exception {
        openReport(R.id.posre_dsr, 1);
        // Month rows for the first branch, newest first: the current month totals 10.700.
        assertEquals(asList("10.700", "5.100", "4.700"), rows(R.id.mis_lv, R.id.amt));
        View thisMonth = ((ListView) main.findViewById(R.id.mis_lv)).getChildAt(0);
        // The current month's bar chart holds 5.9 and 4.8, which add up to the 10.700 shown in
        // that row.
        assertEquals(asList(5.9f, 4.8f), AppHost.values(((BarChart) thisMonth.findViewById(R.id.chart)).getData().getDataSetByIndex(0)));

        openRow(R.id.mis_lv, 0);
        String day1 = FIRST.format(DateTimeFormatter.ofPattern("dd MMM yyyy"));
        // The first row totals the month (2 sales, 10.700) and the next is day one with one sale
        // of 5.900; only these two rows are compared.
        assertEquals(asList("Month total | 2 | 10.700", day1 + " | 1 | 5.900"), rows(R.id.mis_lv, R.id.pos_re_name, R.id.pos_re_count, R.id.pos_re_amt).subList(0, 2));
        assertEquals(R.drawable.greenpanel_gradient, background(((ListView) main.findViewById(R.id.mis_lv)).getChildAt(0)));

        // Row 1 is day one; the heading joins branch and day, and the address carries the ISO
        // date, month number, year and branch 5001.
        tapRow(R.id.mis_lv, 1);
        assertEquals("Seef Mall | " + day1, ((TextView) main.findViewById(R.id.heading)).getText().toString());
        assertEquals("https://reports.example/appFile/posDSRReports.php?database=gs_bluewave&id=102&date=" + FIRST
                + "&month=" + FIRST.getMonthValue() + "&year=" + FIRST.getYear() + "&branchId=5001", loadedUrl());
    }

    @Test
    public void theCategoriesReportGoesFromMonthsToDays() throws Exception {
        openReport(R.id.posre_categ, 0);
        // Columns are this month, last month and the month before, per category; Desserts sold
        // only last month.
        assertEquals(asList("Beverages | 2.400 | 5.600 | 1.200", "Desserts | 0.000 | 1.500 | 0.000", "Main Course | 15.300 | 0.000 | 3.500"),
                rows(R.id.mis_lv, R.id.pos_re_categ1_name, R.id.pos_re_tm_amt, R.id.pos_re_lm_amt, R.id.pos_re_l2m_amt));

        openRow(R.id.mis_lv, 0);
        // Beverages' chart holds one value per month column.
        assertEquals(asList(1f, 5f, 2f), AppHost.values(((BarChart) main.findViewById(R.id.chart)).getData().getDataSetByIndex(0)));
        assertEquals(3, rows(R.id.mis_lv, R.id.pos_re_categ2_qty).size());

        openRow(R.id.mis_lv, 2);
        // The category's month row opens one row per day of the current month, including days with
        // no sales.
        assertEquals(FIRST.lengthOfMonth(), ((ListView) main.findViewById(R.id.mis_lv)).getAdapter().getCount());
        // The first day's bar and the first row's quantity both show 2, from the same day's data.
        assertEquals(2f, ((BarChart) main.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0f);
        assertEquals("2", rows(R.id.mis_lv, R.id.pos_re_categ2_qty).get(0));
    }

    @Test
    public void theItemsReportGoesFromCategoryToItemToMonthsToDays() throws Exception {
        openReport(R.id.posre_item, 1);
        assertEquals(asList("Beverages", "Desserts", "Main Course"), rows(R.id.categList, R.id.pos_cat_head));
        openRow(R.id.categList, 0);
        assertEquals(asList("Fresh Orange Juice", "Mint Lemonade"), rows(R.id.categList, R.id.pos_cat_head));

        openRow(R.id.categList, 0);
        LineChart chart = main.findViewById(R.id.chart);
        // Two data sets: amounts 1.2, 3.6 and 2.4 and counts 1, 3 and 2, since each unit is 1.200
        // (3 × 1.200 = 3.600).
        assertEquals(asList(1.2f, 3.6f, 2.4f), AppHost.values(chart.getData().getDataSetByIndex(0)));
        assertEquals(asList(1f, 3f, 2f), AppHost.values(chart.getData().getDataSetByIndex(1)));
        assertEquals("3 | 3.600", rows(R.id.mis_lv, R.id.pos_re_count, R.id.pos_re_amt).get(1));

        openRow(R.id.mis_lv, 2);
        String day1 = FIRST.format(DateTimeFormatter.ofPattern("dd MMM yyyy"));
        // Only day one has sales in that month: 2 × 1.200 = 2.400.
        assertEquals(asList(day1 + " | 2 | 2.400"), rows(R.id.mis_lv, R.id.pos_re_name, R.id.pos_re_count, R.id.pos_re_amt));
    }

    @Test
    public void theDashboardsPosSalesOpenADaysReportPage() throws Exception {
        openPos();
        // The dashboard screen is pushed directly with argument 1 rather than reached through the
        // reports tile, and it starts from the same branch list.
        main.pushFragment(DashboardPOSDSR1.newInstance(1));
        idle();
        AppHost.settle();
        assertEquals(asList("All Branches", "Seef Mall", "Juffair"), rows(R.id.mis_lv, R.id.posbranchname));

        openRow(R.id.mis_lv, 1);
        // Day rows for the first branch: 4.800 and 5.900, the same two amounts as the first
        // month's bars.
        assertEquals(asList("4.800", "5.900"), rows(R.id.mis_lv, R.id.pos_re_amt));
        tapRow(R.id.mis_lv, 1);
        // Only the date and branch parameters are checked here, not the full address.
        assertTrue(loadedUrl().contains("&date=" + FIRST + "&") && loadedUrl().endsWith("&branchId=5001"));
    }
}

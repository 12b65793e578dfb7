/*
 * Exercises the MIS tab of MainActivity for the companies gs_alnoor and gs_bluewave. A test opens
 * the tab and reads the figures on its tiles. Tapping a tile replaces the content fragment with a
 * list, and the test walks down by tapping rows until one starts DocumentDetails; some rows first
 * ask Cash In, Cash Out or Cancel in a dialog. Each row is flattened to one string joined by " |
 * ", so a whole row is checked in one assert. VAT opens its own activities, which are built from
 * the Intents MainActivity records.
 */
package garvevio.growsafe;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MisTest {

    /**
     * The activity under test, set by openMis and used by every helper that looks up views or
     * fragments.
     */
    private MainActivity main;

    /** A company's session (currency BHD, as a login stores it), at the MIS tab once its tiles are in. */
    private void openMis(String database) throws Exception {
        AppHost.start(database);
        // commit writes at once, so the currency is in the session before MainActivity is built;
        // amounts then carry the BHD prefix.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().putString("Currency", "BHD").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // bottomBar is static on MainActivity, and position 1 is the MIS tab; the tile figures are
        // read only after the following settle.
        MainActivity.bottomBar.selectTabAtPosition(1);
        AppHost.settle();
    }

    private static void idle() {
        // Runs the main looper's queued tasks, such as fragment transactions and dialog button
        // actions posted by a click, without touching the server answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of the screen; the screen it opens loads. */
    private void open(int id) throws Exception {
        main.findViewById(id).performClick();
        idle();
        AppHost.settle();
    }

    private static String texts(View parent, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // A separator goes before every text but the first, so the Sales header, month and
            // amount ids give "Sales | November 2026 | BHD 1750.000".
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) parent.findViewById(id)).getText());
        }
        return texts.toString();
    }

    private String header() {
        return ((TextView) main.findViewById(R.id.headers)).getText().toString();
    }

    private List<String> rows(int... ids) {
        ListView list = main.findViewById(R.id.mis_lv);
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i), ids));
        }
        return rows;
    }

    private void clickRow(int position) {
        ListView list = main.findViewById(R.id.mis_lv);
        shadowOf(list).populateItems();
        // performItemClick hands the row, its position and an id to the list's item click
        // listener; the position is passed as the id too.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private void tapRow(int position) {
        clickRow(position);
        // tapRow suits a row whose click starts an Activity, while openRow also settles for a row
        // that loads a new list.
        idle();
    }

    private void openRow(int position) throws Exception {
        tapRow(position);
        AppHost.settle();
    }

    /** Taps a row that asks Cash In / Cash Out / Cancel, then the button (its action waits on the main looper). */
    private void pressRow(int position, int button) {
        // The click shows an AlertDialog and its button is pressed at once, but the action the
        // button posts runs only when the looper runs. leaveBeforeAnEmptyAnswer relies on this to
        // step the looper itself.
        clickRow(position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** Taps a row that asks Cash In / Cash Out / Cancel, then the button (a positive button opens a screen). */
    private void answerRow(int position, int button) throws Exception {
        pressRow(position, button);
        idle();
        // Cancel only closes the dialog and starts no load, so there is nothing to settle.
        if (button != DialogInterface.BUTTON_NEUTRAL) {
            AppHost.settle();
        }
    }

    /** The next Activity the app started: its class, then its extras ImageLink and GSId. */
    private static String started(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getShortClassName keeps a leading dot for a class in the app's package, which is why the
        // expected strings start with ".DocumentDetails".
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("ImageLink") + " " + intent.getStringExtra("GSId");
    }

    private static int background(View view) {
        // The drawable's resource id, compared with R.drawable values to tell the up and down
        // arrows and the green and blue panels apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Opens a screen for a company with no records yet (its answer is "[]") and leaves it before the answer arrives. */
    private void leaveBeforeAnEmptyAnswer(Runnable tap) throws Exception {
        SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("session", 0);
        // gs_new has no records, so whatever the new screen asks for comes back as an empty list.
        session.edit().putString("Database", "gs_new").commit();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
        tap.run();
        // Runs one queued task at a time and stops as soon as the tap has replaced the content
        // fragment, before the answer is handled. The tap has to replace the fragment for this
        // loop to end.
        while (main.getSupportFragmentManager().findFragmentById(R.id.content) == shown) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Going back at once leaves the new screen while its request is still out; settle then
        // lets the empty answer arrive for a screen no longer shown.
        main.getSupportFragmentManager().popBackStackImmediate();
        AppHost.settle();
        // The company is put back so that later steps load gs_alnoor's records.
        session.edit().putString("Database", "gs_alnoor").commit();
    }

    @Test
    public void theTilesShowTheLatestMonthsFigures() throws Exception {
        openMis("gs_alnoor");
        View tab = main.findViewById(R.id.mis_layout);
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals("Sales | November 2026 | BHD 1750.000", texts(tab, R.id.mis_sales_header, R.id.mis_sales_month, R.id.mis_sales_amount));
        assertEquals("Expenses | November 2026 | BHD 665.500", texts(tab, R.id.mis_expenses_header, R.id.mis_expenses_month, R.id.mis_expenses_amount));
        assertEquals("Transit | BHD 150.000 | Petty Cash | BHD 44.750 | Fixed Assets | BHD 7733.334", texts(tab, R.id.mis_transit_header,
                R.id.mis_transit_amount, R.id.mis_pettycash_header, R.id.mis_pettycash_amount, R.id.mis_fasset_header, R.id.mis_fasset_amount));
        // Direct cost 420.000 out of sales 1750.000 is 24.00%.
        assertEquals("Direct Cost | BHD 420.000 | November 2026 | 24.00% | of sales 1750.000", texts(tab, R.id.mis_dc_header,
                R.id.mis_dc_amount, R.id.mis_dc_month, R.id.mis_dc_perc, R.id.mis_dc_details));
        // Net cash movement is in minus out: 750.000 − 430.000 = 320.000.
        assertEquals("Cash Movement | 320.000 | BHD 750.000 | BHD 430.000", texts(tab, R.id.mis_cashmovement_header,
                R.id.mis_cashmovement_amt, R.id.mis_cashmovement_in, R.id.mis_cashmovement_out));
        assertEquals("Payables | November 2026 | BHD 420.000", texts(tab, R.id.mis_payable_header, R.id.mis_payable_month, R.id.mis_payable_amount));
        // Input 81.550 and output 210.000 match the Q4 figures in the VAT test: 39.550 + 42.000
        // and 110.000 + 100.000.
        assertEquals("BHD 81.550 | BHD 210.000 | Q4 2026", texts(tab, R.id.h_vat_input, R.id.h_vat_output, R.id.h_vat_quarter));
        // November's net profit is 1750.000 − 665.500 = 1084.500, and (1084.500 − 450.000) /
        // 450.000 gives an increase of 141.0%, so the arrow uses the up drawable.
        assertEquals("Net Profit | October | BHD 450.000 | November | BHD 1084.500 | Profit increase by 141.0%", texts(tab, R.id.mis_netprofit_header,
                R.id.mis_netprofit_lmtext, R.id.mis_netprofit_lmamount, R.id.mis_netprofit_tmtext, R.id.mis_netprofit_tmamount, R.id.mis_netprofit_percent));
        assertEquals(R.drawable.expandlist_up, background(tab.findViewById(R.id.mis_netprofit_updown)));
    }

    @Test
    public void hiddenTilesFallingProfitAndEmptyAnswers() throws Exception {
        openMis("gs_bluewave");
        // For gs_bluewave the transit tile is gone, and a falling profit shows the down drawable
        // tinted red.
        assertEquals(View.GONE, main.findViewById(R.id.mis_transit).getVisibility());
        assertEquals("Profit decrease by 33.3%", texts(main.findViewById(R.id.mis_netprofit), R.id.mis_netprofit_percent));
        View arrow = main.findViewById(R.id.mis_netprofit_updown);
        assertEquals(R.drawable.expandlist_down, background(arrow));
        assertEquals(Color.RED, arrow.getBackgroundTintList().getDefaultColor());

        main.findViewById(R.id.mis_vat).performClick();
        // VAT opens an Activity, not a fragment, so it is built from the Intent MainActivity
        // recorded; with no quarters it shows noTrans and a toast.
        VATQuarters quarters = Robolectric.buildActivity(VATQuarters.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.settle();
        assertEquals(View.VISIBLE, quarters.findViewById(R.id.noTrans).getVisibility());
        assertEquals("No matching data found.", ShadowToast.getTextOfLatestToast());

        open(R.id.mis_expenses);
        assertEquals("Expenses", header());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notrans).getVisibility());
    }

    @Test
    public void aGroupGoesFromMonthsToAccountsToDatesToTheDocument() throws Exception {
        openMis("gs_alnoor");
        open(R.id.mis_sales);
        assertEquals("Sales", header());
        // The chart runs from oldest to newest (October 1000, November 1750), while the list below
        // puts the newest month first.
        assertEquals(asList(1000f, 1750f), AppHost.values(((BarChart) main.findViewById(R.id.chart)).getData().getDataSetByIndex(0)));
        assertEquals(asList("November | BHD 1750.000", "October | BHD 1000.000"), rows(R.id.pos_re_categ2_name, R.id.pos_re_categ2_qty));
        AppHost.search(main.findViewById(R.id.lv_search), "nov", main.findViewById(R.id.mis_lv), 1);

        openRow(0);
        // These are shares of November's 1750.000: 750 / 1750 = 42.9% and 1000 / 1750 = 57.1%.
        assertEquals(asList("Cash Sales | 750.000 | 42.9% of the month", "Credit Sales | 1000.000 | 57.1% of the month"),
                rows(R.id.mis_name, R.id.mis_amount, R.id.mis_text));
        // Each openRow(0) goes one level down: the months of the account, then the dates in
        // November, then the documents of 03 Nov.
        openRow(0);
        assertEquals("Cash Sales", header());
        assertEquals(asList("November 2026 | 2 uploads | BHD 750.000", "October 2026 | 1 uploads | BHD 400.000"),
                rows(R.id.mis_name, R.id.mis_upload, R.id.mis_amount));
        openRow(0);
        assertEquals("Cash Sales November 2026", header());
        assertEquals(asList("03 Nov 2026 | 2 uploads | BHD 750.000"), rows(R.id.mis_name, R.id.mis_upload, R.id.mis_amount));
        openRow(0);
        assertEquals("Cash Sales  03 Nov 2026", header());
        assertEquals(asList("INV-1003 | Counter sales | BHD 500.000 | 03 Nov 2026", "INV-1004 | Counter sales | BHD 250.000 | 03 Nov 2026"),
                rows(R.id.mis_invoice, R.id.mis_remarks, R.id.mis_amount, R.id.mis_date));
        AppHost.search(main.findViewById(R.id.lv_search), "1004", main.findViewById(R.id.mis_lv), 1);
        tapRow(0);
        // The expected values tie INV-1004 to GS6004 and its image link.
        assertEquals(".DocumentDetails https://uploads.example/docs/gs_alnoor/GS6004.jpg GS6004", started(main));
    }

    @Test
    public void directCostGoesFromMonthsToPurchasesToDates() throws Exception {
        openMis("gs_alnoor");
        open(R.id.mis_dc);
        assertEquals("Direct Cost", header());
        // Each month name holds a line break inside its text. October is 350.000 out of 1000.000 =
        // 35.00%.
        assertEquals(asList("November\n2026 | Food cost | 24.00% | BHD 1750.000 | BHD 420.000", "October\n2026 | Food cost | 35.00% | BHD 1000.000 | BHD 350.000"),
                rows(R.id.mis_monthname, R.id.mis_text, R.id.mis_perc, R.id.mis_sale, R.id.mis_purch));

        // Row 1 is October, so the purchases and their dates below are October's.
        openRow(1);
        assertEquals("Purchases", header());
        assertEquals(asList("Paper stock"), rows(R.id.mis_name));
        openRow(0);
        assertEquals("Paper stock October 2026", header());
        assertEquals(asList("08 Oct 2026 | 1 uploads | BHD 350.000"), rows(R.id.mis_name, R.id.mis_upload, R.id.mis_amount));
    }

    @Test
    public void cashMovementGoesFromMonthsToTheCashInOrOutAndItsDocuments() throws Exception {
        openMis("gs_alnoor");
        open(R.id.mis_cashmovement);
        assertEquals("Cash Movement", header());
        assertEquals(asList("November\n2026 | 750.000 | 430.000 | 320.000", "October\n2026 | 400.000 | 100.000 | 300.000"),
                rows(R.id.mis_monthname, R.id.mis_income, R.id.mis_expense, R.id.mis_net));

        // Cancel leaves the months list showing; Cash Out, the negative button, lists November's
        // payments.
        answerRow(0, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Cash Movement", header());
        answerRow(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("All Cash Out November 2026", header());
        assertEquals(asList("PAY-89 | Delta Logistics | BHD 80.000 | 02 Nov 2026", "PAY-88 | Gulf Paper Co. | BHD 350.000 | 20 Nov 2026"),
                rows(R.id.mis_invoice, R.id.mis_remarks, R.id.mis_amount, R.id.mis_date));
        tapRow(1);
        assertEquals(".DocumentDetails https://uploads.example/docs/gs_alnoor/GS6016.jpg GS6016", started(main));
    }

    @Test
    public void payablesGoFromAccountsToMonths() throws Exception {
        openMis("gs_alnoor");
        open(R.id.mis_payable);
        assertEquals("Payables", header());
        assertEquals(asList("Delta Logistics | Settled | BHD 0.000", "Gulf Paper Co. | Outstanding | BHD 420.000"),
                rows(R.id.mis_monthname, R.id.mis_sttaus, R.id.mis_value));
        ListView list = main.findViewById(R.id.mis_lv);
        // The Outstanding status is drawn in orange, #ffa500.
        assertEquals(Color.parseColor("#ffa500"), ((TextView) list.getChildAt(1).findViewById(R.id.mis_sttaus)).getCurrentTextColor());

        openRow(1);
        assertEquals("Gulf Paper Co. Payable", header());
        // Each month's balance is unpaid minus paid: 420 − 350 = 70 and 350 − 0 = 350.
        assertEquals(asList("November 2026 | 420.000 | 350.000 | 70.000", "October 2026 | 350.000 | 0.000 | 350.000"),
                rows(R.id.payable_name, R.id.payable_unpaid, R.id.payable_paid, R.id.payable_balance));
    }

    @Test
    public void netProfitListsTheMonths() throws Exception {
        openMis("gs_alnoor");
        open(R.id.mis_netprofit);
        assertEquals("Net Profit", header());
        assertEquals(asList("November 2026 | 1750.000 | 665.500 | 1084.500 | Profit", "October 2026 | 1000.000 | 550.000 | 450.000 | Profit"),
                rows(R.id.mis_monthname, R.id.mis_income, R.id.mis_expense, R.id.mis_net, R.id.mis_profit));
    }

    @Test
    public void pettyCashGoesFromAccountsToMonthsToTheCashOut() throws Exception {
        openMis("gs_alnoor");
        open(R.id.mis_pettycash);
        assertEquals("Petty Cash", header());
        assertEquals(asList("Petty Cash Office | Balance | BHD 44.750"), rows(R.id.mis_name, R.id.mis_text, R.id.mis_amount));

        openRow(0);
        assertEquals("Petty Cash Office", header());
        // The All row comes first and totals the months (20.000 + 35.250 = 55.250 out, so 100.000
        // − 55.250 = 44.750). It is the only row with a green panel and a net shown; month rows
        // are blue with netShow gone.
        assertEquals(asList("All | 100.000 | 55.250", "November 2026 | 0.000 | 20.000", "October 2026 | 100.000 | 35.250"),
                rows(R.id.mis_assetName, R.id.mis_cashin, R.id.mis_cashout));
        ListView list = main.findViewById(R.id.mis_lv);
        assertEquals("BHD 44.750", texts(list.getChildAt(0), R.id.mis_net));
        assertEquals(R.drawable.greenpanel_gradient, background(list.getChildAt(0).findViewById(R.id.mainLayout)));
        assertEquals(R.drawable.bluepanel_gradient, background(list.getChildAt(1).findViewById(R.id.mainLayout)));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.netShow).getVisibility());

        answerRow(0, DialogInterface.BUTTON_NEGATIVE);
        // Cash Out on the All row lists the payments of every month. A payment without a status
        // has empty text in mis_gStatus, and that view is gone.
        assertEquals("All Cash Out All", header());
        assertEquals(asList("PC-02 | Stationery | BHD 35.250 | 22 Oct 2026 | ", "PC-03 | Taxi fares | BHD 20.000 | 09 Nov 2026 | Pending"),
                rows(R.id.mis_invoice, R.id.mis_remarks, R.id.mis_amount, R.id.mis_date, R.id.mis_gStatus));
        assertEquals(View.GONE, ((ListView) main.findViewById(R.id.mis_lv)).getChildAt(0).findViewById(R.id.mis_gStatus).getVisibility());
        tapRow(1);
        assertEquals(".DocumentDetails https://uploads.example/docs/gs_alnoor/GS6014.jpg GS6014", started(main));
    }

    @Test
    public void transitOpensThePettyCashScreensForItsAccount() throws Exception {
        openMis("gs_alnoor");
        open(R.id.mis_transit);
        assertEquals("Transit Accounts", header());
        assertEquals(asList("Goods in Transit | In transit | BHD 150.000"), rows(R.id.mis_name, R.id.mis_text, R.id.mis_amount));

        // Transit uses the same screens and ids as petty cash, with the All row first.
        openRow(0);
        assertEquals("Goods in Transit", header());
        assertEquals(asList("All | 150.000 | 0.000", "November 2026 | 150.000 | 0.000"), rows(R.id.mis_assetName, R.id.mis_cashin, R.id.mis_cashout));
        // The positive button is Cash In, here for November in row 1.
        answerRow(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("All Cash In November 2026", header());
        assertEquals(asList("SHP-77 | BHD 150.000 | 18 Nov 2026"), rows(R.id.mis_invoice, R.id.mis_amount, R.id.mis_date));
    }

    @Test
    public void fixedAssetsGoFromAssetsToTheirEntries() throws Exception {
        openMis("gs_alnoor");
        open(R.id.mis_fasset);
        assertEquals("Fixed Assets", header());
        // Net is cost less depreciation, 8000.000 − 266.666 = 7733.334. The two −133.333 entries
        // on the next screen add up to that depreciation.
        assertEquals(asList("Delivery Van | 8000.000 | 266.666 | 7733.334"), rows(R.id.mis_assetName, R.id.mis_asset, R.id.mis_depri, R.id.mis_net));

        openRow(0);
        assertEquals("Delivery Van", header());
        assertEquals(asList("VAN-01 | BHD 8000.000", "DEP-10 | BHD -133.333", "DEP-11 | BHD -133.333"), rows(R.id.mis_invoice, R.id.mis_amount));
        tapRow(0);
        assertEquals(".DocumentDetails https://uploads.example/docs/gs_alnoor/GS6015.jpg GS6015", started(main));
    }

    @Test
    public void vatGoesFromQuartersToMonthsToTheDocuments() throws Exception {
        openMis("gs_alnoor");
        main.findViewById(R.id.mis_vat).performClick();
        VATQuarters quarters = Robolectric.buildActivity(VATQuarters.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.settle();
        ListView list = quarters.findViewById(R.id.documentLV);
        shadowOf(list).populateItems();
        int[] ids = {R.id.vat_qtr_heading, R.id.topinputtext, R.id.bottominputtext, R.id.topoutputtext, R.id.bottomoutputtext};
        assertEquals("Q4 2026 | BHD 39.550 | BHD 42.000 | BHD 110.000 | BHD 100.000", texts(list.getChildAt(0), ids));
        // For Q1 the words All Claimed and Not Paid take the place of amounts, and the output
        // carries the minus icon.
        assertEquals("Q1 2026 | BHD 12.500 | All Claimed | BHD 86.000 | Not Paid", texts(list.getChildAt(1), ids));
        assertEquals(R.mipmap.minusicon, shadowOf(((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.bottomoutputimage)).getDrawable()).getCreatedFromResId());

        // Tapping Q4 starts VATDetails for that quarter, with each of its three months showing an
        // amount and what is still unclaimed.
        list.performItemClick(list.getChildAt(0), 0, 0);
        VATDetails details = Robolectric.buildActivity(VATDetails.class, shadowOf(quarters).getNextStartedActivity()).setup().get();
        AppHost.settle();
        View screen = details.findViewById(android.R.id.content);
        assertEquals("Q4 2026 | October | BHD 35.000 | All Claimed | November | BHD 4.550 | BHD 42.000 | December | BHD 0 | Not Claimed", texts(screen,
                R.id.document_heading, R.id.inputMonths1, R.id.inputAmount1, R.id.inputAmount1Bottom, R.id.inputMonths2, R.id.inputAmount2,
                R.id.inputAmount2Bottom, R.id.inputMonths3, R.id.inputAmount3, R.id.inputAmount3Bottom));
        assertEquals("BHD 50.000 | BHD 100.000", texts(screen, R.id.outputAmount2, R.id.outputAmount2Bottom));
        // The monthly output bars add up to the tile's output: 60 + 150 + 0 = 210.
        assertEquals(asList(60f, 150f, 0f), AppHost.values(((BarChart) details.findViewById(R.id.barchartouput)).getData().getDataSetByIndex(0)));

        // Tapping November's input opens its documents in VATDetails_2.
        details.findViewById(R.id.inputLayout2).performClick();
        VATDetails_2 documents = Robolectric.buildActivity(VATDetails_2.class, shadowOf(details).getNextStartedActivity()).setup().get();
        AppHost.settle();
        assertEquals("Input Tax - November", texts(documents.findViewById(android.R.id.content), R.id.vatdetailsheader));
        ListView docs = documents.findViewById(R.id.ac2_secondpage_lv);
        AppHost.search(documents.findViewById(R.id.searchBar), "claimed", docs, 1);
        shadowOf(docs).populateItems();
        assertEquals("Electricity bill November | EWA | 13 Nov 2026 | BHD 4.550 | CLAIMED",
                texts(docs.getChildAt(0), R.id.vat_head, R.id.vatRemarks, R.id.vatDate, R.id.vatIncAmount, R.id.vatAmount));
        docs.performItemClick(docs.getChildAt(0), 0, 0);
        assertEquals(".DocumentDetails https://uploads.example/docs/gs_alnoor/GS6010.jpg GS6010", started(documents));

        // The same quarters list then starts a second VATDetails, this time for Q1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        details = Robolectric.buildActivity(VATDetails.class, shadowOf(quarters).getNextStartedActivity()).setup().get();
        AppHost.settle();
        assertEquals("February | BHD 86.000 | Not Paid", texts(details.findViewById(android.R.id.content),
                R.id.outputMonths2, R.id.outputAmount2, R.id.outputAmount2Bottom));
    }

    @Test
    public void aFailedLoadOfTheTilesIsToldAndTheTabLoadsThemAgain() throws Exception {
        openMis("gs_alnoor");
        String url = MainActivity.serverURL;
        // serverURL is static and shared by every test, so the broken value is put back in finally
        // even if the tab selection throws.
        MainActivity.serverURL = url + "missing/";
        try {
            MainActivity.bottomBar.selectTabAtPosition(1);
            AppHost.settle();
        } finally {
            MainActivity.serverURL = url;
        }
        // The failed load hides the tiles and shows a toast; selecting the tab again with the good
        // URL shows them.
        assertEquals(View.GONE, main.findViewById(R.id.mis_layout).getVisibility());
        assertEquals("Something went wrong. try again", ShadowToast.getTextOfLatestToast());
        MainActivity.bottomBar.selectTabAtPosition(1);
        AppHost.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mis_layout).getVisibility());
    }

    @Test
    public void screensLeftBeforeTheirEmptyAnswerLeaveTheAppRunning() throws Exception {
        openMis("gs_alnoor");
        // Each tile is opened for a company with no records and left at once.
        for (int tile : new int[] {R.id.mis_sales, R.id.mis_dc, R.id.mis_cashmovement, R.id.mis_payable, R.id.mis_netprofit,
                R.id.mis_pettycash, R.id.mis_transit, R.id.mis_fasset}) {
            leaveBeforeAnEmptyAnswer(() -> main.findViewById(tile).performClick());
        }
        open(R.id.mis_sales);
        // For sales, at each of three levels a row is first left before its empty answer and then
        // opened for real, which ends on the dates list.
        for (int level = 0; level < 3; level++) {
            leaveBeforeAnEmptyAnswer(() -> clickRow(0));
            openRow(0);
        }
        leaveBeforeAnEmptyAnswer(() -> clickRow(0));
        assertEquals("Cash Sales November 2026", header());

        // Pops every fragment so that the tiles are shown again before the next tile is opened.
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        open(R.id.mis_cashmovement);
        leaveBeforeAnEmptyAnswer(() -> pressRow(0, DialogInterface.BUTTON_NEGATIVE));
        main.getSupportFragmentManager().popBackStackImmediate();
        open(R.id.mis_payable);
        leaveBeforeAnEmptyAnswer(() -> clickRow(1));
        main.getSupportFragmentManager().popBackStackImmediate();
        open(R.id.mis_fasset);
        leaveBeforeAnEmptyAnswer(() -> clickRow(0));
        main.getSupportFragmentManager().popBackStackImmediate();
        open(R.id.mis_pettycash);
        leaveBeforeAnEmptyAnswer(() -> clickRow(0));
        openRow(0);
        leaveBeforeAnEmptyAnswer(() -> pressRow(0, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Petty Cash Office", header());
        // No toast is shown by any of the empty answers that arrived for screens already left.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

/*
 * Robolectric tests of the POS tab's settings. They cover the application page shown when the
 * session is not on POS, and the list and edit screens for categories, users, payment methods,
 * discounts and menu items. Each edit screen has a branches list whose switches store per-branch
 * visibility in the posassign table. Tests check these and saved fields directly with
 * BackOffice.query. They also cover validation alerts, refused renames, failed updates that reset
 * their switch, and switches that keep their state when a row is reused. Helpers share the `main`
 * field that openPos sets, so openPos (directly or through openSettings) must run first.
 */
package garvevio.growsafe;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backoffice.BackOffice;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PosSettingsTest {

    private MainActivity main;

    /** A company's session, the dashboard (which stores its posStatus), then the POS tab. */
    private void openPos(String database) throws Exception {
        AppHost.start(database);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // Tab index 4 is the POS tab; idling lets it inflate either its POS tiles or its
        // application page.
        MainActivity.bottomBar.selectTabAtPosition(4);
        idle();
    }

    /** The POS tab, then Settings, then one of its screens (which lists its records). */
    private void openSettings(int tile) throws Exception {
        openPos("gs_bluewave");
        tap(R.id.pos_settings);
        tap(tile);
        // The settings tile opens its list screen, which asks for its records, so this settle is
        // needed before rows are read.
        AppHost.settle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private ListView list(int id) {
        ListView list = main.findViewById(id);
        // Without populateItems the ListView has no children and getChildAt returns null.
        shadowOf(list).populateItems();
        return list;
    }

    private List<String> rows(int listId, int textId) {
        ListView list = list(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void tapRow(int listId, int position) {
        ListView list = list(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    private CompoundButton branchSwitch(int position) {
        // Each branch row's switch sits in the view with id ua_switch, and row positions follow
        // the branches list order.
        return list(R.id.branchesList).getChildAt(position).findViewById(R.id.ua_switch);
    }

    /** As a scroll does: the row of one branch is handed to the adapter again for another branch. */
    private void recycleRow(int from, int to) {
        ListView branches = list(R.id.branchesList);
        // Passing another row's view as convertView makes the adapter rebind it, so the switch
        // must be set from stored state rather than kept from the reused view.
        branches.getAdapter().getView(to, branches.getChildAt(from), branches);
    }

    private static String alert() {
        // Reads the message of the last dialog, which only works for dialogs that show their text
        // in android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A click whose answer makes the app ask again (a save that pops back to a list that reloads). */
    private void clickAndSettleBoth(View view) throws Exception {
        // BackOffice.answered counts replies; this waits for two more (the save and the list
        // reload it causes), idling every 20 ms, and gives up after 15 seconds if fewer arrive.
        int before = BackOffice.answered.get();
        view.performClick();
        long end = System.currentTimeMillis() + 15000;
        while (BackOffice.answered.get() < before + 2 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        AppHost.settle();
    }

    private void save() throws Exception {
        clickAndSettleBoth(main.findViewById(R.id.savePosCatButton));
    }

    private static String assignment(String table, String item, String branch) throws Exception {
        // Returns the visible flag for one record in one branch as text; "0" is what the tests
        // expect after a switch is turned off.
        return BackOffice.query("SELECT visible FROM posassign WHERE tablename = '" + table + "' AND item_id = " + item + " AND branch_id = " + branch);
    }

    @Test
    public void notOnPosTheTabOffersTheApplicationPage() throws Exception {
        openPos("gs_alnoor");
        // A session not on POS shows the application view instead of the POS tiles.
        assertTrue(main.findViewById(R.id.nopos).isShown());
        assertFalse(main.findViewById(R.id.yespos).isShown());

        tap(R.id.applypos);
        // The apply button starts POSApplyActivity, and the intent it sent is used to build that
        // activity.
        Intent started = shadowOf(main).getNextStartedActivity();
        POSApplyActivity apply = Robolectric.buildActivity(POSApplyActivity.class, started).setup().get();
        WebView web = apply.findViewById(R.id.webView);
        assertEquals("https://app-portal.example/appFile/posApply.php?id=101", shadowOf(web).getLastLoadedUrl());
        // A page start whose address carries gsresult=success is enough for the activity to finish
        // itself.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://app-portal.example/appFile/posApply.php?gsresult=success", null);
        assertTrue(apply.isFinishing());

        // Writing posStatus "1" into the session preferences and selecting the tab again switches
        // it to the POS tiles, so the tab reads posStatus each time it is shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().putString("posStatus", "1").commit();
        MainActivity.bottomBar.selectTabAtPosition(4);
        idle();
        assertFalse(main.findViewById(R.id.nopos).isShown());
        assertTrue(main.findViewById(R.id.pos_settings).isShown());
        assertTrue(main.findViewById(R.id.pos_reports).isShown());
        assertTrue(main.findViewById(R.id.pos_license).isShown());
    }

    @Test
    public void categoriesAreAddedRenamedAndShownPerBranch() throws Exception {
        openSettings(R.id.posset_catgories);
        assertEquals(asList("Beverages", "Desserts", "Main Course"), rows(R.id.categList, R.id.pos_cat_head));

        tap(R.id.posset_catgories_add);
        AppHost.settle();
        type(R.id.posEditCatName, "Starters");
        // Saving pops back to the list, which reloads, so two answers are awaited.
        save();
        assertEquals("Category updated", alert());
        // The list is sorted by name, and the new category lands last because it sorts last.
        assertEquals(asList("Beverages", "Desserts", "Main Course", "Starters"), rows(R.id.categList, R.id.pos_cat_head));

        tapRow(R.id.categList, 3);
        AppHost.settle();
        assertEquals("Update", ((TextView) main.findViewById(R.id.savePosCatButton)).getText().toString());
        assertEquals(asList("Seef Mall", "Juffair"), rows(R.id.branchesList, R.id.ua_username));
        // A new category starts visible in every branch; turning off the second one stores visible
        // 0 for branch 5002.
        assertTrue(branchSwitch(1).isChecked());
        branchSwitch(1).performClick();
        AppHost.settle();
        String starters = BackOffice.query("SELECT id FROM poscategory WHERE name = 'Starters'");
        assertEquals("0", assignment("assigncategory", starters, "5002"));

        // Renaming replaces the same record, so the list still has four entries.
        type(R.id.posEditCatName, "Soups");
        save();
        assertEquals(asList("Beverages", "Desserts", "Main Course", "Soups"), rows(R.id.categList, R.id.pos_cat_head));
    }

    @Test
    public void aCategoryNeedsANameAndASaveBeforeItsBranches() throws Exception {
        openSettings(R.id.posset_catgories);
        tap(R.id.posset_catgories_add);
        AppHost.settle();

        tap(R.id.savePosCatButton);
        assertEquals("Category name cannot be empty", alert());
        branchSwitch(0).performClick();
        idle();
        // Before its first save the category has no id, so a branch switch is refused and stays
        // off.
        assertEquals("Category is not yet saved, please save before changing branch visibility", alert());
        assertFalse(branchSwitch(0).isChecked());
    }

    @Test
    public void aUserShowsTheirAccessAndIsUpdated() throws Exception {
        openSettings(R.id.posset_users);
        assertEquals(asList("Hassan", "Leila"), rows(R.id.categList, R.id.pos_cat_head));

        tapRow(R.id.categList, 1);
        AppHost.settle();
        Spinner access = main.findViewById(R.id.posEditAccess);
        // The access spinner and the password field are filled from the stored user.
        assertEquals("Manager", access.getSelectedItem());
        assertEquals("7730", ((EditText) main.findViewById(R.id.posEditPass)).getText().toString());
        branchSwitch(0).performClick();
        AppHost.settle();
        assertEquals("0", assignment("assignuser", "5022", "5001"));
        // The first branch's row view is reused for the second branch, and the later check proves
        // the save does not write back the reused switch state.
        recycleRow(0, 1);

        // Position 4 of the access spinner is stored as "Admin".
        access.setSelection(4);
        save();
        assertEquals("User updated", alert());
        assertEquals("Admin", BackOffice.query("SELECT access FROM posuser WHERE id = 5022"));
        assertEquals("0", assignment("assignuser", "5022", "5001"));
    }

    @Test
    public void aUserNeedsANameAndAPassword() throws Exception {
        openSettings(R.id.posset_users);
        tap(R.id.posset_catgories_add);
        AppHost.settle();

        tap(R.id.savePosCatButton);
        assertEquals("User name cannot be empty", alert());
        type(R.id.posEditName, "Omar");
        tap(R.id.savePosCatButton);
        assertEquals("User Password cannot be empty", alert());
    }

    @Test
    public void aPaymentMethodNeedsItsPrintsAndIsAdded() throws Exception {
        openSettings(R.id.posset_paymentmethod);
        assertEquals(asList("Card", "Cash"), rows(R.id.categList, R.id.pos_cat_head));

        tap(R.id.posset_catgories_add);
        AppHost.settle();
        type(R.id.posEditName, "Benefit Pay");
        tap(R.id.savePosCatButton);
        // Prints is checked after the name, so a named method with no prints is refused.
        assertEquals("Prints cannot be empty", alert());
        type(R.id.posEditPrints, "3");
        save();
        // Benefit Pay sorts first by name.
        assertEquals(asList("Benefit Pay", "Card", "Cash"), rows(R.id.categList, R.id.pos_cat_head));

        tapRow(R.id.categList, 0);
        AppHost.settle();
        assertEquals("3", ((EditText) main.findViewById(R.id.posEditPrints)).getText().toString());
        // A new payment method starts visible in the first branch.
        assertTrue(branchSwitch(0).isChecked());
        branchSwitch(0).performClick();
        AppHost.settle();
        assertEquals("0", assignment("assignpayment", BackOffice.query("SELECT id FROM pospayment WHERE name = 'Benefit Pay'"), "5001"));
    }

    @Test
    public void aDiscountNeedsItsPercentAndIsUpdated() throws Exception {
        openSettings(R.id.posset_discount);
        // Percent is shown with two decimals after the name, so 12.5 later shows as "12.50%".
        assertEquals(asList("Happy Hour 15.00%", "Staff 10.00%"), rows(R.id.categList, R.id.pos_cat_head));

        tapRow(R.id.categList, 1);
        AppHost.settle();
        branchSwitch(1).performClick();
        AppHost.settle();
        assertEquals("0", assignment("assigndiscount", "5041", "5002"));
        // The second row's view is rebound as the first row before the save.
        recycleRow(1, 0);
        type(R.id.posEditPercent, "");
        tap(R.id.savePosCatButton);
        assertEquals("Percent cannot be empty", alert());
        type(R.id.posEditPercent, "12.5");
        save();
        assertEquals(asList("Happy Hour 15.00%", "Staff 12.50%"), rows(R.id.categList, R.id.pos_cat_head));
        // Saving the discount leaves its hidden branch hidden.
        assertEquals("0", assignment("assigndiscount", "5041", "5002"));
    }

    /** Toggles the first branch of the record's screen now shown, then has its row drawn again (as a scroll back to it does). */
    private void toggleFirstBranchAndRedraw() throws Exception {
        assertTrue(branchSwitch(0).isChecked());
        branchSwitch(0).performClick();
        AppHost.settle();
        // Rebinding the row's own view must still show the switch off, so the adapter keeps the
        // toggle it stored.
        recycleRow(0, 0);
        assertFalse(branchSwitch(0).isChecked());
    }

    @Test
    public void aToggledBranchStaysToggledWhenItsRowIsDrawnAgain() throws Exception {
        openPos("gs_bluewave");
        tap(R.id.pos_settings);
        // Runs the same check on each settings screen that has branch switches; the two pops leave
        // the edit screen and then the list, returning to the settings tiles.
        for (int tile : new int[] {R.id.posset_catgories, R.id.posset_users, R.id.posset_discount, R.id.posset_paymentmethod}) {
            tap(tile);
            AppHost.settle();
            tapRow(R.id.categList, 0);
            AppHost.settle();
            toggleFirstBranchAndRedraw();
            main.popFragment();
            idle();
            AppHost.settle();
            main.popFragment();
            idle();
        }
        tap(R.id.posset_menu);
        AppHost.settle();
        tapRow(R.id.categList, 0);
        AppHost.settle();
        // Menu items reach their branch switches through the item dialog's hide action rather than
        // directly.
        menuAction(0, R.id.pos_menu_hide);
        AppHost.settle();
        toggleFirstBranchAndRedraw();
    }

    @Test
    public void aCategoryRenamedToAnotherCategorysNameIsRefusedAndStaysOpen() throws Exception {
        openSettings(R.id.posset_catgories);
        tapRow(R.id.categList, 1);
        AppHost.settle();
        // Record 5013 is renamed to a name another category already has.
        type(R.id.posEditCatName, "Beverages");
        tap(R.id.savePosCatButton);
        AppHost.settle();
        assertEquals("Another category has this name", alert());
        // The screen stays on Update and the stored name is unchanged, so a refused rename neither
        // saves nor pops back.
        assertEquals("Update", ((TextView) main.findViewById(R.id.savePosCatButton)).getText().toString());
        assertEquals("Desserts", BackOffice.query("SELECT name FROM poscategory WHERE id = 5013"));
    }

    /** Settings, Menu, then the menu items of Beverages. */
    private void openBeverages() throws Exception {
        openSettings(R.id.posset_menu);
        assertEquals(asList("Beverages", "Desserts", "Main Course"), rows(R.id.categList, R.id.pos_cat_head));
        tapRow(R.id.categList, 0);
        AppHost.settle();
        assertEquals("Menu Items in Beverages", ((TextView) main.findViewById(R.id.pos_menuHead)).getText().toString());
        assertEquals(asList("Fresh Orange Juice", "Mint Lemonade"), rows(R.id.categList, R.id.pos_cat_head));
    }

    /** Taps a menu item, then an action of its dialog. */
    private Dialog menuAction(int position, int action) {
        tapRow(R.id.categList, position);
        // Tapping a menu item opens an action dialog; the latest dialog is taken to be that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(action).performClick();
        idle();
        return dialog;
    }

    @Test
    public void aMenuItemIsEditedWithItsPriceAndAnotherAdded() throws Exception {
        openBeverages();
        Dialog dialog = menuAction(0, R.id.pos_menu_edit);
        assertEquals("Select action for Fresh Orange Juice", ((TextView) dialog.findViewById(R.id.heading)).getText().toString());
        assertEquals("Beverages", ((Spinner) main.findViewById(R.id.posEditCategory)).getSelectedItem());
        // The price is shown with three decimals.
        assertEquals("1.200", ((EditText) main.findViewById(R.id.posEditPrice)).getText().toString());
        type(R.id.posEditPrice, "");
        tap(R.id.savePosCatButton);
        assertEquals("Price cannot be empty", alert());
        type(R.id.posEditPrice, "1.300");
        save();
        assertEquals("Item updated", alert());
        // Item 5051 is the item that was edited.
        assertEquals("1.300", BackOffice.query("SELECT price FROM posmenu WHERE id = 5051"));

        // After the save pops back to the item list, the add button opens a new item in the same
        // category.
        tap(R.id.posset_catgories_add);
        type(R.id.posEditName, "Karak Tea");
        type(R.id.posEditPrice, "0.300");
        save();
        // Karak Tea sorts between the two existing items.
        assertEquals(asList("Fresh Orange Juice", "Karak Tea", "Mint Lemonade"), rows(R.id.categList, R.id.pos_cat_head));
    }

    @Test
    public void aMenuItemIsHiddenInABranchAndSentToAKitchenPrinter() throws Exception {
        openBeverages();
        menuAction(0, R.id.pos_menu_hide);
        AppHost.settle();
        assertEquals(asList("Seef Mall", "Juffair"), rows(R.id.branchesList, R.id.ua_username));
        branchSwitch(1).performClick();
        AppHost.settle();
        // Item 5051 is now hidden in branch 5002.
        assertEquals("0", assignment("assignproduct", "5051", "5002"));

        main.popFragment();
        idle();
        AppHost.settle();
        menuAction(0, R.id.pos_menu_printer);
        // The stored printers are loaded into the switches: printer 1 on, printer 3 off.
        assertTrue(((CompoundButton) main.findViewById(R.id.pos_printer1)).isChecked());
        assertFalse(((CompoundButton) main.findViewById(R.id.pos_printer3)).isChecked());
        tap(R.id.pos_printer3);
        // Tapping printer 3 stores it, which reopening the item then shows as checked.
        AppHost.settle();

        main.popFragment();
        idle();
        AppHost.settle();
        menuAction(0, R.id.pos_menu_printer);
        assertTrue(((CompoundButton) main.findViewById(R.id.pos_printer3)).isChecked());
    }

    /** Clicks while the app has a wrong address for the stand-in, so the update the click sends fails. */
    private void clickFailing(View view) throws Exception {
        String url = MainActivity.serverURL;
        // Appending a path segment makes the update go to an address that does not answer; the
        // finally restores the address even if the click throws.
        MainActivity.serverURL = url + "missing/";
        try {
            view.performClick();
            AppHost.settle();
        } finally {
            MainActivity.serverURL = url;
        }
    }

    @Test
    public void anUpdateThatFailsIsToldAndItsSwitchGoesBack() throws Exception {
        openBeverages();
        menuAction(0, R.id.pos_menu_printer);
        clickFailing(main.findViewById(R.id.pos_printer3));
        assertEquals("Printer could not be updated", alert());
        // After the failure alert the printer switch is reset to off.
        assertFalse(((CompoundButton) main.findViewById(R.id.pos_printer3)).isChecked());

        main.popFragment();
        idle();
        AppHost.settle();
        menuAction(0, R.id.pos_menu_hide);
        AppHost.settle();
        clickFailing(branchSwitch(0));
        assertEquals("Branch visibility could not be updated", alert());
        // The branch switch also goes back to on after its update fails.
        assertTrue(branchSwitch(0).isChecked());
    }

    @Test
    public void aMenuItemIsRemovedAfterConfirming() throws Exception {
        openBeverages();
        menuAction(1, R.id.pos_menu_remove);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to remove this item?", alert());
        // Confirming removes Mint Lemonade and reloads the list, so two answers are awaited.
        clickAndSettleBoth(((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals("Item removed", alert());
        assertEquals(asList("Fresh Orange Juice"), rows(R.id.categList, R.id.pos_cat_head));
    }
}

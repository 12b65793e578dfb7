-- Stand-in for GrowSafe's back office: each endpoint the app calls, as "@ host/path mode" and its SQL.
-- :name is the POST field (or query parameter) of that name; :url is the whole address asked for.
-- Modes: list (JSON array of the last query's rows), object (its first row), html (a plain page), file (the first value).

-- Logging in (LoginActivity, ChangeAccount): a company's session fields, or an error (also for a login turned off in User Access).
@ cloud-service.example/android/v2_0/changeAccount.php object
SELECT 'Success' AS status, '' AS message, c.name AS CompanyName, c.address AS Address, c.phone AS PhoneNumber,
       c.database AS database, c.id AS Id, c.currency AS Currency, c.owner AS OwnerName, l.user_id AS UserId,
       l.appuser_id AS appUserId, a.email AS Email, c.logo AS displayImage
FROM login l JOIN company c ON c.database = l.database JOIN appuser a ON a.id = l.appuser_id
WHERE l.username = :username AND l.password = :password AND l.active = '1'
UNION ALL
SELECT 'Error', CASE WHEN EXISTS (SELECT 1 FROM login WHERE username = :username AND password = :password)
       THEN 'Your access has been turned off. Please contact your company.' ELSE 'Wrong username or password' END,
       NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM login WHERE username = :username AND password = :password AND active = '1');

-- Human Resource (Fragment_HumanResource): the company's staff.
@ backend.example/android/v1_0/staff_list.php list
SELECT name AS Name, location, service AS Service, code AS Code, image AS ImageName, status AS Status, id AS Id
FROM staff WHERE database = :database ORDER BY code;

-- A staff member's profile (Fragment_Staff_Details, StaffRenewalDetails).
@ service.example/android/v1_0/staff_details.php object
SELECT phone AS PhoneNumber, name AS Name, location, visa_status AS VStatus, visa_number AS VNumber,
       FORMATDATETIME(visa_issue, 'dd MMM yyyy') AS VIssue, FORMATDATETIME(visa_expire, 'dd MMM yyyy') AS VExpire,
       cpr_number AS CPRNo, FORMATDATETIME(cpr_expire, 'dd MMM yyyy') AS CPRExpire, passport_number AS PPNo,
       FORMATDATETIME(passport_expire, 'dd MMM yyyy') AS PPExpire, service AS Service,
       FORMATDATETIME(joined, 'dd MMM yyyy') AS Joined, image AS ImageName
FROM staff WHERE database = :database AND id = :StaffId;

-- issue 8: Action required (ActionRequired): the company's outstanding missing documents, open clarifications, open reconciliations.
@ appserver.example/android/v3_1/bookActionRequired.php object
SELECT (SELECT COUNT(*) FROM missing_doc WHERE database = :database) AS missing,
       (SELECT COUNT(*) FROM clarification WHERE database = :database AND answer IS NULL) AS clarify,
       (SELECT COUNT(*) FROM reconciliation WHERE database = :database AND NOT done) AS recon
FROM DUAL;

-- Months with missing documents (MissingDocsMonths), newest first.
@ appserver.example/android/v3_1/bookMissingMonths.php list
SELECT COUNT(*) AS missing, FORMATDATETIME(period, 'MMMM yyyy') AS MonthView, FORMATDATETIME(period, 'yyyy-MM') AS "month"
FROM missing_doc WHERE database = :database GROUP BY period ORDER BY period DESC;

-- One month's missing documents by status (MissingDocsMonth1).
@ appserver.example/android/v3_1/bookMissingMonths1.php object
SELECT COUNT(CASE WHEN status = 'Missing' THEN 1 END) AS missing, COUNT(CASE WHEN status = 'Noupload' THEN 1 END) AS noupload,
       COUNT(CASE WHEN status = 'Inprocess' THEN 1 END) AS inprocess
FROM missing_doc WHERE database = :database AND FORMATDATETIME(period, 'yyyy-MM') = :month;

-- One month's missing documents of one status (MissingDocuments).
@ appserver.example/android/v3_1/bookMissingDocs.php list
SELECT header AS Header, remarks AS Remarks, FORMATDATETIME(noted, 'dd MMM yyyy') AS Datee
FROM missing_doc WHERE database = :database AND FORMATDATETIME(period, 'yyyy-MM') = :month AND status = :type ORDER BY noted, id;

-- Open clarifications (ClarifyList); ImageId is the document's GS id, reminings the days left.
@ app-backend.example/android/v2_0/clarifyList.php list
SELECT c.subject AS Subject, c.question AS Description, c.gsid AS ImageId, d.link AS ImageName, c.btns AS cBtns, c.btn1 AS cBtn1Title,
       c.btn2 AS cBtn2Title, c.tvs AS cTextView, c.tv AS cTextViewTitle, c.attachs AS cAttach, c.attach AS cAttachTitle,
       c.invs AS cInvGenerate, c.inv AS cInvGenerateTitle, FORMATDATETIME(c.asked, 'dd MMM yyyy') AS "date",
       FORMATDATETIME(c.asked, 'MMMM yyyy') AS "month", DATEDIFF('DAY', CURRENT_DATE, c.due) AS reminings
FROM clarification c JOIN document d ON d.gsid = c.gsid
WHERE c.database = :database AND c.answer IS NULL ORDER BY c.asked, c.id;

-- An answer to a clarification (ClarifyEnter): stores it (and a chosen file) and closes the item; an empty answer is refused.
@ app-backend.example/android/v2_0/clarifySend.php object
UPDATE clarification SET answer = :answer, attachment = NULLIF(:file, ''), answered = CURRENT_TIMESTAMP
WHERE database = :database AND gsid = :docId AND answer IS NULL AND :answer <> '';
SELECT CASE WHEN :answer = '' THEN 'Error' ELSE 'Success' END AS status,
       CASE WHEN :answer = '' THEN 'Please enter your answer.' ELSE 'Thank you, your answer has been sent.' END AS message
FROM DUAL;

-- The chat with the firm (Messages), oldest first.
@ app-backend.example/android/v2_0/messages.php list
SELECT subject AS Subject, text AS Messages, sender AS "User", FORMATDATETIME(sent, 'yyyy-MM-dd HH:mm') AS MDate, checked
FROM message WHERE database = :database ORDER BY sent, id;

-- A message of the company to the firm (Messages); an inactive company is refused.
@ app-backend.example/android/v2_0/messages_send.php object
INSERT INTO message (database, text, sender, sent)
SELECT database, :text, name, CURRENT_TIMESTAMP FROM company WHERE database = :database AND active = '1';
SELECT CASE WHEN active = '1' THEN 'Success' ELSE 'Error' END AS status,
       CASE WHEN active = '1' THEN 'Sent' ELSE 'Your account is inactive. Please contact GrowSafe.' END AS message
FROM company WHERE database = :database;

-- issue 7 (the dashboard's screens).
-- Alerts (AlertActivity): the company's alerts, newest first.
@ cloud-service.example/appFile/alertView.php html
SELECT FORMATDATETIME(posted, 'dd MMM yyyy'), title, text FROM alert WHERE database = :database ORDER BY posted DESC;

-- Billing (BillingActivity): the company and the amount the dashboard showed.
@ cloud-service.example/appFile/billing.php html
SELECT name, 'Amount due: ' || currency || ' ' || :amount FROM company WHERE database = :database;

-- Reminders: the company's reminders by due date, a header row ("makeHeader!!-") before each month.
@ cloud.example/android/v2_0/Reminder.php list
SELECT subject, description, daysleft, category, days, "year", date, remId, cateId, color, header FROM (
    SELECT 'makeHeader!!-' AS subject, '' AS description, '' AS daysleft, '' AS category, '' AS days, '' AS "year",
           '' AS date, '' AS remId, '' AS cateId, '' AS color, FORMATDATETIME(MIN(due), 'MMMM yyyy') AS header,
           FORMATDATETIME(due, 'yyyy-MM') AS m, 0 AS o
    FROM reminder WHERE database = :database GROUP BY FORMATDATETIME(due, 'yyyy-MM')
    UNION ALL
    SELECT r.header, r.message, CAST(DATEDIFF('DAY', CURRENT_DATE, r.due) AS VARCHAR), c.name, FORMATDATETIME(r.due, 'dd'),
           FORMATDATETIME(r.due, 'MMM'), FORMATDATETIME(r.due, 'yyyy-MM-dd'), CAST(r.id AS VARCHAR), CAST(c.id AS VARCHAR),
           CASE WHEN DATEDIFF('DAY', CURRENT_DATE, r.due) <= 7 THEN '#F44336' WHEN DATEDIFF('DAY', CURRENT_DATE, r.due) <= 30 THEN '#FF9800' ELSE '#4CAF50' END,
           FORMATDATETIME(r.due, 'MMMM yyyy'), FORMATDATETIME(r.due, 'yyyy-MM'), 1
    FROM reminder r JOIN reminder_category c ON c.id = r.category_id WHERE r.database = :database
) ORDER BY m, o, date;

-- The reminder categories (Reminders_AddNew, Reminders_Edit).
@ cloud.example/android/v1_0/categories.php list
SELECT name AS Category FROM reminder_category ORDER BY name;

@ cloud.example/android/v1_0/reminder_add.php object
INSERT INTO reminder (database, due, header, message, category_id)
SELECT :database, :datee, :header, :message, id FROM reminder_category WHERE name = :category;
SELECT 'Success' AS status, 'Reminder saved' AS message FROM DUAL;

@ cloud.example/android/v1_0/reminder_edit.php object
UPDATE reminder SET due = :datee, header = :header, message = :message,
       category_id = (SELECT id FROM reminder_category WHERE name = :category)
WHERE id = :remId AND database = :database;
SELECT CASE WHEN COUNT(*) = 0 THEN 'Error' ELSE 'Success' END AS status,
       CASE WHEN COUNT(*) = 0 THEN 'Reminder not found' ELSE 'Reminder updated' END AS message
FROM reminder WHERE id = :remId AND database = :database;

-- Staff renewals (StaffRenewal): the company's staff whose papers are due.
@ service.example/android/v1_0/staff_list_renewal.php list
SELECT name AS Name, location, service AS Service, code AS Code, image AS ImageName, status AS Status, id AS Id
FROM staff WHERE database = :database AND renewal_due ORDER BY code;

-- issue 5: the POS tab (pos/, POSApplyActivity). A branch id of -1 stands for all the company's branches.
-- The company's menu categories (Fragment_POSCategories, Fragment_POSMenu, Fragment_POSReportsMenu1).
@ appserver.example/android/v3/posCategories.php list
SELECT name, id FROM poscategory WHERE database = :database ORDER BY name;

-- Create (update 0) or rename (update 1) a category; a new one shows in every branch. A rename to
-- the name of another of the company's categories is refused.
@ appserver.example/android/v3/posCategoriesCreate.php object
UPDATE poscategory SET name = :CatName WHERE database = :database AND id = :catId AND :update = '1'
    AND NOT EXISTS (SELECT 1 FROM poscategory WHERE database = :database AND name = :CatName);
INSERT INTO poscategory (database, name) SELECT :database, :CatName FROM DUAL WHERE :update = '0';
INSERT INTO posassign (database, tablename, item_id, branch_id)
SELECT database, 'assigncategory', (SELECT MAX(id) FROM poscategory WHERE database = :database), id FROM posbranch WHERE database = :database AND :update = '0';
SELECT CASE WHEN refused THEN 'Error' ELSE 'Success' END AS status,
       CASE WHEN refused THEN 'Another category has this name' ELSE 'Category saved' END AS message
FROM (SELECT :update = '1' AND NOT EXISTS (SELECT 1 FROM poscategory WHERE database = :database AND CAST(id AS VARCHAR) = :catId AND name = :CatName) AS refused);

-- The branches with whether the category shows there; id is the assignment's (0 when there is none yet).
@ appserver.example/android/v3/posCategoriesBranches.php list
SELECT b.name, COALESCE(a.id, 0) AS id, COALESCE(a.visible, '0') AS visible
FROM posbranch b LEFT JOIN posassign a ON a.branch_id = b.id AND a.tablename = 'assigncategory' AND a.item_id = :CatId
WHERE b.database = :database ORDER BY b.id;

-- Every settings screen's branch switch: TableName names the kind of assignment, VisibleColumn its column.
@ appserver.example/android/v3/posUpdateBranches.php object
UPDATE posassign SET visible = :Visibility WHERE database = :database AND id = :TableId AND tablename = :TableName AND :VisibleColumn = 'visible';
SELECT 'Success' AS status, 'Branch updated' AS message FROM DUAL;

-- Till users (Fragment_POSUsers, Fragment_POSUsers_Details).
@ appserver.example/android/v3/posUsers.php list
SELECT name, id, password, access FROM posuser WHERE database = :database ORDER BY name;

@ appserver.example/android/v3/posUsersCreate.php object
UPDATE posuser SET name = :Name, access = :Access, password = :Pass WHERE database = :database AND id = :catId AND :update = '1';
INSERT INTO posuser (database, name, password, access) SELECT :database, :Name, :Pass, :Access FROM DUAL WHERE :update = '0';
INSERT INTO posassign (database, tablename, item_id, branch_id)
SELECT database, 'assignuser', (SELECT MAX(id) FROM posuser WHERE database = :database), id FROM posbranch WHERE database = :database AND :update = '0';
SELECT 'Success' AS status, 'User saved' AS message FROM DUAL;

@ appserver.example/android/v3/posUsersBranches.php list
SELECT b.name, COALESCE(a.id, 0) AS id, COALESCE(a.visible, '0') AS visible
FROM posbranch b LEFT JOIN posassign a ON a.branch_id = b.id AND a.tablename = 'assignuser' AND a.item_id = :UserId
WHERE b.database = :database ORDER BY b.id;

-- Payment methods (Fragment_POSPayment, Fragment_POSPayments_Details).
@ appserver.example/android/v3/posPayments.php list
SELECT name, id, prints FROM pospayment WHERE database = :database ORDER BY name;

@ appserver.example/android/v3/posPaymentsCreate.php object
UPDATE pospayment SET name = :Name, prints = :Prints WHERE database = :database AND id = :catId AND :update = '1';
INSERT INTO pospayment (database, name, prints) SELECT :database, :Name, :Prints FROM DUAL WHERE :update = '0';
INSERT INTO posassign (database, tablename, item_id, branch_id)
SELECT database, 'assignpayment', (SELECT MAX(id) FROM pospayment WHERE database = :database), id FROM posbranch WHERE database = :database AND :update = '0';
SELECT 'Success' AS status, 'Payment saved' AS message FROM DUAL;

@ appserver.example/android/v3/posPaymentBranches.php list
SELECT b.name, COALESCE(a.id, 0) AS id, COALESCE(a.visible, '0') AS visible
FROM posbranch b LEFT JOIN posassign a ON a.branch_id = b.id AND a.tablename = 'assignpayment' AND a.item_id = :PaymentId
WHERE b.database = :database ORDER BY b.id;

-- Discounts (Fragment_POSDiscount, Fragment_POSDiscount_Details).
@ appserver.example/android/v3/posDiscounts.php list
SELECT name, id, percent FROM posdiscount WHERE database = :database ORDER BY name;

@ appserver.example/android/v3/posDiscountsCreate.php object
UPDATE posdiscount SET name = :Name, percent = :Percent WHERE database = :database AND id = :catId AND :update = '1';
INSERT INTO posdiscount (database, name, percent) SELECT :database, :Name, :Percent FROM DUAL WHERE :update = '0';
INSERT INTO posassign (database, tablename, item_id, branch_id)
SELECT database, 'assigndiscount', (SELECT MAX(id) FROM posdiscount WHERE database = :database), id FROM posbranch WHERE database = :database AND :update = '0';
SELECT 'Success' AS status, 'Discount saved' AS message FROM DUAL;

@ appserver.example/android/v3/posDiscountBranches.php list
SELECT b.name, COALESCE(a.id, 0) AS id, COALESCE(a.visible, '0') AS visible
FROM posbranch b LEFT JOIN posassign a ON a.branch_id = b.id AND a.tablename = 'assigndiscount' AND a.item_id = :DiscountId
WHERE b.database = :database ORDER BY b.id;

-- Menu items of a category (Fragment_POSMenu_Categories, Fragment_POSReportsMenu2); k1..k5 are its kitchen printers.
@ appserver.example/android/v3/posMenuItems.php list
SELECT name, id, price, vat, openprice, kitchenone AS k1, kitchentwo AS k2, kitchenthree AS k3, kitchenfour AS k4, kitchenfive AS k5
FROM posmenu WHERE database = :database AND category_id = :CatId ORDER BY name;

-- Create or update a menu item (catId is the item's id, Category its category's).
@ appserver.example/android/v3/posMenuCreate.php object
UPDATE posmenu SET name = :Name, category_id = :Category, price = :Price, vat = :vat, openprice = :openPrice
WHERE database = :database AND id = :catId AND :update = '1';
INSERT INTO posmenu (database, category_id, name, price, vat, openprice) SELECT :database, :Category, :Name, :Price, :vat, :openPrice FROM DUAL WHERE :update = '0';
INSERT INTO posassign (database, tablename, item_id, branch_id)
SELECT database, 'assignproduct', (SELECT MAX(id) FROM posmenu WHERE database = :database), id FROM posbranch WHERE database = :database AND :update = '0';
SELECT 'Success' AS status, 'Item saved' AS message FROM DUAL;

@ appserver.example/android/v3/posMenuBranches.php list
SELECT b.name, COALESCE(a.id, 0) AS id, COALESCE(a.visible, '0') AS visible
FROM posbranch b LEFT JOIN posassign a ON a.branch_id = b.id AND a.tablename = 'assignproduct' AND a.item_id = :MenuId
WHERE b.database = :database ORDER BY b.id;

-- A menu item's kitchen printer switch: Column names the printer.
@ appserver.example/android/v3/posMenuPinters.php object
UPDATE posmenu SET kitchenone = CASE WHEN :Column = 'kitchenone' THEN :Value ELSE kitchenone END,
    kitchentwo = CASE WHEN :Column = 'kitchentwo' THEN :Value ELSE kitchentwo END,
    kitchenthree = CASE WHEN :Column = 'kitchenthree' THEN :Value ELSE kitchenthree END,
    kitchenfour = CASE WHEN :Column = 'kitchenfour' THEN :Value ELSE kitchenfour END,
    kitchenfive = CASE WHEN :Column = 'kitchenfive' THEN :Value ELSE kitchenfive END
WHERE database = :database AND id = :MenuId;
SELECT 'Success' AS status, 'Printer updated' AS message FROM DUAL;

@ appserver.example/android/v3/posMenuRemove.php object
DELETE FROM posassign WHERE database = :database AND tablename = 'assignproduct' AND item_id = :MenuId;
DELETE FROM posmenu WHERE database = :database AND id = :MenuId;
SELECT 'Success' AS status, 'Item removed' AS message FROM DUAL;

-- The branches' licences (Fragment_POSLicense).
@ appserver.example/android/v3/posLicense.php list
SELECT b.name AS Branch, l.license AS License, FORMATDATETIME(l.last_sync, 'dd MMM yyyy HH:mm') AS LastSync, l.status AS Status
FROM poslicense l JOIN posbranch b ON b.id = l.branch_id WHERE b.database = :database ORDER BY b.id;

-- The report branch pickers (Fragment_POSReports, DashboardPOSDSR1): all branches (-1) first.
@ appserver.example/android/v3/posReportBranches.php list
SELECT branchId, branchName FROM (
    SELECT 0 AS o, '-1' AS branchId, 'All Branches' AS branchName FROM DUAL WHERE EXISTS (SELECT 1 FROM posbranch WHERE database = :database)
    UNION ALL
    SELECT 1, CAST(id AS VARCHAR), name FROM posbranch WHERE database = :database
) ORDER BY o, branchId;

-- Daily sales by month, latest first (Fragment_POSReportsDSR1): names and values are the days and their sales.
@ appserver.example/android/v3/posReportDSRFirstPage.php list
SELECT CAST(MONTH(MIN(d)) AS VARCHAR) AS "month", CAST(YEAR(MIN(d)) AS VARCHAR) AS "year", FORMATDATETIME(MIN(d), 'MMMM yyyy') AS "Desc",
       LISTAGG(FORMATDATETIME(d, 'dd'), ', ') WITHIN GROUP (ORDER BY d) AS names,
       LISTAGG(CAST(total AS VARCHAR), ', ') WITHIN GROUP (ORDER BY d) AS "values",
       CAST(SUM(total) AS VARCHAR) AS TotalAmount, FORMATDATETIME(MIN(d), 'MMMM') AS MonthName
FROM (SELECT sold AS d, SUM(amount) AS total FROM possale
      WHERE database = :database AND (branch_id = :branch OR :branch = '-1') GROUP BY sold)
GROUP BY YEAR(d), MONTH(d) ORDER BY YEAR(d) DESC, MONTH(d) DESC;

-- Daily sales of a month (Fragment_POSReportsDSR2): the month's total (dates -1) first, then each day.
@ appserver.example/android/v3_1/posReportDSRSecondPage.php list
SELECT "dates", tickets, "Desc", "values" FROM (
    SELECT 0 AS o, '-1' AS "dates", CAST(COUNT(DISTINCT ticket) AS VARCHAR) AS tickets, 'Month total' AS "Desc", CAST(SUM(amount) AS VARCHAR) AS "values"
    FROM possale WHERE database = :database AND (branch_id = :brnachId OR :brnachId = '-1')
      AND CAST(MONTH(sold) AS VARCHAR) = :month AND CAST(YEAR(sold) AS VARCHAR) = :year HAVING COUNT(*) > 0
    UNION ALL
    SELECT 1, CAST(sold AS VARCHAR), CAST(COUNT(DISTINCT ticket) AS VARCHAR), FORMATDATETIME(sold, 'dd MMM yyyy'), CAST(SUM(amount) AS VARCHAR)
    FROM possale WHERE database = :database AND (branch_id = :brnachId OR :brnachId = '-1')
      AND CAST(MONTH(sold) AS VARCHAR) = :month AND CAST(YEAR(sold) AS VARCHAR) = :year GROUP BY sold
) ORDER BY o, "dates";

-- The dashboard's POS sales (DashboardPOSDSR2): this month's days, latest first.
@ appserver.example/android/v3_1/posReportDSRSecondPage_dash.php list
SELECT CAST(sold AS VARCHAR) AS "dates", CAST(COUNT(DISTINCT ticket) AS VARCHAR) AS tickets, FORMATDATETIME(sold, 'dd MMM yyyy') AS "Desc", CAST(SUM(amount) AS VARCHAR) AS "values"
FROM possale WHERE database = :database AND (branch_id = :brnachId OR :brnachId = '-1') AND sold >= DATE_TRUNC('MONTH', CURRENT_DATE)
GROUP BY sold ORDER BY sold DESC;

-- The sales report page of a day, or of the month when date is empty (Fragment_POSReportsDSR3): item, quantity, amount; then the total.
@ reports.example/appFile/posDSRReports.php html
SELECT name, qty, amount FROM (
    SELECT 0 AS o, COALESCE(m.name, 'Removed item') AS name, CAST(SUM(s.quantity) AS VARCHAR) AS qty, CAST(SUM(s.amount) AS VARCHAR) AS amount
    FROM possale s LEFT JOIN posmenu m ON m.id = s.menu_id
    WHERE s.database = :database AND (s.branch_id = :branchId OR :branchId = '-1') AND (CAST(s.sold AS VARCHAR) = :date
      OR (:date = '' AND CAST(MONTH(s.sold) AS VARCHAR) = :month AND CAST(YEAR(s.sold) AS VARCHAR) = :year))
    GROUP BY m.name
    UNION ALL
    SELECT 1, 'Total', 'Tickets ' || COUNT(DISTINCT ticket), CAST(SUM(amount) AS VARCHAR)
    FROM possale s WHERE s.database = :database AND (s.branch_id = :branchId OR :branchId = '-1') AND (CAST(s.sold AS VARCHAR) = :date
      OR (:date = '' AND CAST(MONTH(s.sold) AS VARCHAR) = :month AND CAST(YEAR(s.sold) AS VARCHAR) = :year))
    HAVING COUNT(*) > 0
) ORDER BY o, name;

-- The GS POS application page (POSApplyActivity) for the company of id.
@ app-portal.example/appFile/posApply.php html
SELECT 'Apply for GS POS' AS title, name, (SELECT COUNT(*) FROM posbranch b WHERE b.database = c.database) || ' POS branches' AS branches
FROM company c WHERE c.id = :id;

-- Categories with their sales this month, last month and the month before (Fragment_POSReportsCateg1).
@ appserver.example/android/v3/posReportCateg1.php list
SELECT CAST(c.id AS VARCHAR) AS categId, c.name AS categName,
       FORMATDATETIME(CURRENT_DATE, 'MMMM') AS month1,
       CAST(SUM(CASE WHEN s.sold >= DATE_TRUNC('MONTH', CURRENT_DATE) THEN s.amount ELSE 0.000 END) AS VARCHAR) AS value1,
       FORMATDATETIME(DATEADD(MONTH, -1, CURRENT_DATE), 'MMMM') AS month2,
       CAST(SUM(CASE WHEN s.sold >= DATEADD(MONTH, -1, DATE_TRUNC('MONTH', CURRENT_DATE)) AND s.sold < DATE_TRUNC('MONTH', CURRENT_DATE) THEN s.amount ELSE 0.000 END) AS VARCHAR) AS value2,
       FORMATDATETIME(DATEADD(MONTH, -2, CURRENT_DATE), 'MMMM') AS month3,
       CAST(SUM(CASE WHEN s.sold < DATEADD(MONTH, -1, DATE_TRUNC('MONTH', CURRENT_DATE)) THEN s.amount ELSE 0.000 END) AS VARCHAR) AS value3
FROM poscategory c LEFT JOIN possale s ON s.category_id = c.id AND (s.branch_id = :branchId OR :branchId = '-1')
     AND s.sold >= DATEADD(MONTH, -2, DATE_TRUNC('MONTH', CURRENT_DATE))
WHERE c.database = :database GROUP BY c.id, c.name ORDER BY c.name;

-- A category's quantity sold by month (Fragment_POSReportsCateg2).
@ appserver.example/android/v3/posReportCateg2.php list
SELECT FORMATDATETIME(MIN(sold), 'MMMM yyyy') AS "date", CAST(SUM(quantity) AS VARCHAR) AS counts,
       CAST(MONTH(MIN(sold)) AS VARCHAR) AS "month", CAST(YEAR(MIN(sold)) AS VARCHAR) AS "year"
FROM possale WHERE database = :database AND category_id = :catId AND (branch_id = :branchId OR :branchId = '-1')
GROUP BY YEAR(sold), MONTH(sold) ORDER BY YEAR(sold), MONTH(sold);

-- A category's quantity sold on each day of a month (Fragment_POSReportsCateg3).
@ appserver.example/android/v3/posReportCateg3.php list
SELECT FORMATDATETIME(d, 'dd MMM yyyy') AS "date",
       CAST(COALESCE((SELECT SUM(quantity) FROM possale WHERE database = :database AND category_id = :catId
           AND (branch_id = :branchId OR :branchId = '-1') AND sold = d), 0) AS VARCHAR) AS counts
FROM (SELECT DATEADD(DAY, X - 1, CAST(:year || '-' || LPAD(:month, 2, '0') || '-01' AS DATE)) AS d FROM SYSTEM_RANGE(1, 31))
WHERE MONTH(d) = :month ORDER BY d;

-- A menu item's sales by month (Fragment_POSReportsMenu3).
@ appserver.example/android/v3/posReportMenu2.php list
SELECT FORMATDATETIME(MIN(sold), 'yyyy-MM') AS "date", CAST(SUM(quantity) AS VARCHAR) AS counts, FORMATDATETIME(MIN(sold), 'MMMM yyyy') AS showDate,
       CAST(SUM(amount) AS VARCHAR) AS sums, CAST(MONTH(MIN(sold)) AS VARCHAR) AS "month", CAST(YEAR(MIN(sold)) AS VARCHAR) AS "year"
FROM possale WHERE database = :database AND menu_id = :menuId AND (branch_id = :branchId OR :branchId = '-1')
GROUP BY YEAR(sold), MONTH(sold) ORDER BY YEAR(sold), MONTH(sold);

-- A menu item's sales by day of a month (Fragment_POSReportsMenu4).
@ appserver.example/android/v3/posReportMenu3.php list
SELECT CAST(sold AS VARCHAR) AS "date", CAST(SUM(quantity) AS VARCHAR) AS counts, FORMATDATETIME(sold, 'dd MMM yyyy') AS showDate, CAST(SUM(amount) AS VARCHAR) AS sums
FROM possale WHERE database = :database AND menu_id = :menuId AND (branch_id = :branchId OR :branchId = '-1')
  AND CAST(MONTH(sold) AS VARCHAR) = :month AND CAST(YEAR(sold) AS VARCHAR) = :year
GROUP BY sold ORDER BY sold;

-- Issue 4 (Documents). Folders (Fragment_Documents_Folders): a folder a month of the company's
-- documents, newest first, then one folder of its removed documents (no month) when it has any.
@ docs-portal.example/android/v1_0/documents_folders.php list
SELECT heading, documents, months, years FROM (
    SELECT FORMATDATETIME(uploaded, 'yyyy-MM') AS k, FORMATDATETIME(MIN(uploaded), 'MMMM yyyy') AS heading,
           CAST(COUNT(*) AS VARCHAR) AS documents, FORMATDATETIME(MIN(uploaded), 'MMMM') AS months,
           FORMATDATETIME(MIN(uploaded), 'yyyy') AS years
    FROM document WHERE database = :database AND status <> 'Removed' GROUP BY FORMATDATETIME(uploaded, 'yyyy-MM')
    UNION ALL
    SELECT '0', 'Removed documents', CAST(COUNT(*) AS VARCHAR), '', '' FROM document
    WHERE database = :database AND status = 'Removed' HAVING COUNT(*) > 0
) f ORDER BY k DESC;

-- A folder's documents (Fragment_Documents): that month's, or the removed ones when month is empty.
@ docs-portal.example/android/v1_0/documents.php list
SELECT FORMATDATETIME(uploaded, 'dd MMM yyyy') AS Datee, remarks AS Remarks, header AS Header, status AS ImageStatus,
       category AS DocumentType, link AS ImageName, file_name AS documentName, gsid
FROM document WHERE database = :database AND ((:month = '' AND status = 'Removed') OR (status <> 'Removed'
    AND FORMATDATETIME(uploaded, 'MMMM') = :month AND FORMATDATETIME(uploaded, 'yyyy') = :year))
ORDER BY uploaded DESC;

-- A document's file (DocumentDetails: image, export), by its link.
@ uploads.example/docs/* file
SELECT content FROM document WHERE link = :url;

-- A document's details (DocumentDetails).
@ appserver.example/android/v3/docDetails.php list
SELECT status AS docStatus, FORMATDATETIME(uploaded, 'dd MMM yyyy') AS uDate, uploaded_by AS uploadBy
FROM document WHERE database = :database AND gsid = :gsid;

-- A request to delete a document (DocumentDetails).
@ appserver.example/android/v3_1/docDelRequest.php object
INSERT INTO doc_delete_request (database, gsid, reason, user_id, requested)
SELECT database, gsid, :reason, :UserId, CURRENT_TIMESTAMP FROM document WHERE database = :database AND gsid = :gsid;
SELECT CASE WHEN COUNT(*) > 0 THEN 'Success' ELSE 'Error' END AS status,
       CASE WHEN COUNT(*) > 0 THEN 'Your delete request has been sent.' ELSE 'Document not found' END AS Message
FROM document WHERE database = :database AND gsid = :gsid;

-- The remarks on a document (Remarks), and sending one.
@ appserver.example/android/v3_1/docRemarks.php list
SELECT '' AS Subject, text AS Messages, FORMATDATETIME(sent, 'dd MMM yyyy hh:mm a') AS MDate, sender AS "User", checked
FROM doc_remark WHERE database = :database AND gsid = :gsid ORDER BY id;

@ appserver.example/android/v3_1/docRemarksSend.php object
INSERT INTO doc_remark (database, gsid, text, sender, user_id, sent)
SELECT database, gsid, :text, 'Client', :UserId, CURRENT_TIMESTAMP FROM document WHERE database = :database AND gsid = :gsid;
SELECT CASE WHEN COUNT(*) > 0 THEN 'Success' ELSE 'Error' END AS status,
       CASE WHEN COUNT(*) > 0 THEN 'Sent' ELSE 'Document not found' END AS message
FROM document WHERE database = :database AND gsid = :gsid;

-- issue 10 -------------------------------------------------------------------------------------
-- Change Account (ChangeAccount): the companies the app user can log into.
@ cloud-service.example/android/v2_0/changeAccountList.php list
SELECT c.id AS CompanyId, c.name AS CompanyName, l.username AS Username, l.password AS Password
FROM login l JOIN company c ON c.database = l.database WHERE l.appuser_id = :appUserId ORDER BY c.id;

-- Notifications (NotificationCenter): the app user's settings in this company (on until turned off),
-- each category's header row first.
@ appserver.example/android/v3/setNotification.php list
INSERT INTO notisetting (appuser_id, database, type_id)
SELECT :appUserId, :database, t.id FROM notitype t WHERE NOT EXISTS
    (SELECT 1 FROM notisetting n WHERE n.appuser_id = :appUserId AND n.database = :database AND n.type_id = t.id);
SELECT NotiName, id, isCheck, Category, isHead FROM (
    SELECT '' AS NotiName, '0' AS id, '0' AS isCheck, category AS Category, '1' AS isHead, MIN(id) AS sort, 0 AS type_id
    FROM notitype GROUP BY category
    UNION ALL
    SELECT t.name, CAST(n.id AS VARCHAR), n.is_on, t.category, '0', (SELECT MIN(c.id) FROM notitype c WHERE c.category = t.category), t.id
    FROM notitype t JOIN notisetting n ON n.type_id = t.id WHERE n.appuser_id = :appUserId AND n.database = :database
) ORDER BY sort, isHead DESC, type_id;

@ appserver.example/android/v3/setNotiUpdate.php object
UPDATE notisetting SET is_on = :isOn WHERE id = :tableId AND database = :database;
SELECT 'Success' AS status, 'Saved' AS message FROM DUAL;

-- Feedback (settings_feedback).
@ cloud-service.example/android/v1_0/feedback.php object
INSERT INTO feedback (database, appuser_id, text, sent) VALUES (:database, :appUserId, :text, CURRENT_TIMESTAMP);
SELECT 'Success' AS status, 'Thank you for your feedback' AS message FROM DUAL;

-- User Access (settings_useraccess, UserAccessInside): the company's app users and their access.
@ appserver.example/android/v3/cpUserAccess.php list
SELECT a.name AS name, l.user_id AS id, l.active AS "switch", a.email AS email
FROM login l JOIN appuser a ON a.id = l.appuser_id WHERE l.database = :database ORDER BY a.name;

@ appserver.example/android/v3/cpUserAccessUpdate.php object
UPDATE login SET active = :isOn WHERE database = :database AND user_id = :UserId;
SELECT 'Success' AS status, 'Saved' AS message FROM DUAL;

-- POS Reports page (POSReportsActivity's WebView).
@ app-portal.example/appFile/posReports.php html
SELECT 'POS Reports' AS title, name FROM company WHERE database = :database AND id = :id;

-- Client messages, the firm's side (Messages_admin_list, Messages_admin): each company's last message;
-- opening a chat marks the company's messages read.
@ clientcloud.example/android/v2_0/client_list.php list
SELECT c.name AS CompanyName, c.logo AS CompanyLogo,
       (SELECT COUNT(*) FROM message u WHERE u.database = c.database AND u.sender <> 'Growsafe' AND u.checked = '0') AS Unread,
       FORMATDATETIME(m.sent, 'dd MMM yyyy HH:mm') AS Time, c.database AS Db, m.text AS Message
FROM company c LEFT JOIN message m
    ON m.id = (SELECT l.id FROM message l WHERE l.database = c.database ORDER BY l.sent DESC, l.id DESC LIMIT 1)
ORDER BY c.name;

@ app-backend.example/android/v2_0/messages_admin.php list
UPDATE message SET checked = '1' WHERE database = :database AND sender <> 'Growsafe';
SELECT subject AS Subject, text AS Messages, FORMATDATETIME(sent, 'dd MMM yyyy HH:mm') AS MDate, sender AS "User", checked
FROM message WHERE database = :database ORDER BY sent, id;

@ app-backend.example/android/v2_0/messages_send_admin.php object
INSERT INTO message (database, text, sender, sent) VALUES (:database, :text, 'Growsafe', CURRENT_TIMESTAMP);
SELECT 'Success' AS status, 'Sent' AS message FROM DUAL;
-- issue 7 (search, uploads). Search (Fragment_Search): the company's documents whose header or remarks hold the text.
@ appserver.example/android/v3_1/docSearch.php list
SELECT header AS Header, remarks AS Remarks, FORMATDATETIME(uploaded, 'dd MMM yyyy') AS Datee, link AS ImageName, gsid
FROM document WHERE database = :database
  AND (LOWER(header) LIKE '%' || LOWER(:search) || '%' OR LOWER(remarks) LIKE '%' || LOWER(:search) || '%')
ORDER BY uploaded DESC, gsid;

-- Upload history (Uploads_Months): a row a month of the company's uploads, newest first, with counts by status.
@ cloud-service.example/android/v2_0/uploadMonths.php list
SELECT FORMATDATETIME(MIN(uploaded), 'MMMM yyyy') AS heading, CAST(COUNT(*) AS VARCHAR) AS documents,
       FORMATDATETIME(MIN(uploaded), 'M') AS months, FORMATDATETIME(MIN(uploaded), 'yyyy') AS years,
       CAST(SUM(CASE WHEN status = 'Verified' THEN 1 ELSE 0 END) AS VARCHAR) || ' verified' AS verified,
       CAST(SUM(CASE WHEN status = 'Pending' THEN 1 ELSE 0 END) AS VARCHAR) || ' pending' AS pending,
       CAST(SUM(CASE WHEN status = 'Removed' THEN 1 ELSE 0 END) AS VARCHAR) || ' removed' AS removed
FROM document WHERE database = :database
GROUP BY FORMATDATETIME(uploaded, 'yyyy-MM') ORDER BY FORMATDATETIME(uploaded, 'yyyy-MM') DESC;

-- A month's upload days (Uploads_Days): first the whole month (w.x = 0, message '-1'), then each day, latest first;
-- message is the day the later screens are asked for.
@ uploads.example/android/v3_0/uploadDays.php list
SELECT CASE WHEN w.x = 0 THEN 'All days' ELSE FORMATDATETIME(MIN(d.uploaded), 'EEEE, dd MMMM') END AS heading,
       CAST(COUNT(*) AS VARCHAR) AS documents, FORMATDATETIME(MIN(d.uploaded), 'M') AS months, FORMATDATETIME(MIN(d.uploaded), 'yyyy') AS years,
       CAST(SUM(CASE WHEN d.status = 'Verified' THEN 1 ELSE 0 END) AS VARCHAR) || ' verified' AS verified,
       CAST(SUM(CASE WHEN d.status = 'Pending' THEN 1 ELSE 0 END) AS VARCHAR) || ' pending' AS pending,
       CAST(SUM(CASE WHEN d.status = 'Removed' THEN 1 ELSE 0 END) AS VARCHAR) || ' removed' AS removed,
       CASE WHEN w.x = 0 THEN '-1' ELSE FORMATDATETIME(MIN(d.uploaded), 'dd MMM yyyy') END AS message
FROM document d CROSS JOIN (VALUES (0), (1)) w(x)
WHERE d.database = :database AND FORMATDATETIME(d.uploaded, 'M') = :month AND FORMATDATETIME(d.uploaded, 'yyyy') = :year
GROUP BY w.x, CASE WHEN w.x = 0 THEN NULL ELSE d.uploaded END
ORDER BY w.x, MIN(d.uploaded) DESC;

-- The uploads of a day (or of the month when date is '-1') by status (Uploads_Categories): All, then each status there.
@ appserver.example/android/v3/uploadCategories.php list
SELECT c.name AS status, c.name || ' uploads' AS heading, c.name AS Head,
       COUNT(*) || CASE WHEN COUNT(*) = 1 THEN ' document' ELSE ' documents' END AS Docs,
       CAST(CAST(SUM(COALESCE(LENGTH(d.content), 0)) / 1048576.0 AS DECIMAL(10, 2)) AS VARCHAR) || ' MB' AS Mb,
       c.top AS TColor, c.bottom AS BColor, 'https://uploads.example/icons/' || LOWER(c.name) || '.png' AS Image, c.name AS ImageStatus
FROM (VALUES (1, 'All', '#64B5F6', '#1565C0'), (2, 'Verified', '#81C784', '#2E7D32'), (3, 'Pending', '#FFB74D', '#EF6C00'),
             (4, 'Removed', '#E57373', '#C62828')) c(o, name, top, bottom)
JOIN document d ON c.name = 'All' OR d.status = c.name
WHERE d.database = :database AND FORMATDATETIME(d.uploaded, 'M') = :month AND FORMATDATETIME(d.uploaded, 'yyyy') = :year
  AND (:date = '-1' OR FORMATDATETIME(d.uploaded, 'dd MMM yyyy') = :date)
GROUP BY c.o, c.name, c.top, c.bottom ORDER BY c.o;

-- The documents of a day (or month) and status (Uploads_Details); gStatus shows a pending delete request, else '0'.
@ appserver.example/android/v3_1/docDetailsView.php list
SELECT header AS heading, remarks AS "desc", FORMATDATETIME(uploaded, 'dd MMM yyyy') AS datee, category AS doctype, status,
       link AS imagelink, gsid,
       CASE WHEN EXISTS (SELECT 1 FROM doc_delete_request r WHERE r.gsid = d.gsid) THEN 'Delete requested' ELSE '0' END AS gStatus
FROM document d WHERE database = :database AND FORMATDATETIME(uploaded, 'M') = :month AND FORMATDATETIME(uploaded, 'yyyy') = :year
  AND (:date = '-1' OR FORMATDATETIME(uploaded, 'dd MMM yyyy') = :date) AND (:status = 'All' OR status = :status)
ORDER BY uploaded DESC, gsid;
-- issue 6: the MIS tab (mis/) and VAT (VATQuarters, VATDetails, VATDetails_2). Figures are sums of the
-- company's entries (mis_line); :sumOf '1' counts credits less debits, else debits less credits.
-- The tiles (Fragment_MIS_First) for the latest month of entries: the month's sum of a Group 1 tile's
-- accounts, dc's purchases and their share of sales (4...), cashmovement's in and out, and the balances
-- of transit, petty cash and fixed assets.
@ appserver.example/android/v3_1/acFirstPage.php list
SELECT g.grp AS "Group", g.class AS "class", g.visible AS isVisible, g.header AS Header,
       FORMATDATETIME(MAX(p.d), 'MMMM') AS "month", FORMATDATETIME(MAX(p.d), 'yyyy') AS "year",
       CAST(COALESCE(SUM(CASE WHEN g.sum_of = '1' THEN l.cr - l.dr ELSE l.dr - l.cr END), 0) AS DECIMAL(12, 3)) AS "Value",
       g.left_account AS LeftAccount, g.sum_of AS SumOf,
       CAST(COALESCE(SUM(l.dr - l.cr) * 100 / NULLIF(MAX(s.sales), 0), 0) AS DECIMAL(8, 2)) || '%' AS Perc, 'of sales ' || MAX(s.sales) AS details,
       CAST(COALESCE(SUM(l.dr - l.cr), 0) AS DECIMAL(12, 3)) AS NetMovement, CAST(COALESCE(SUM(l.dr), 0) AS DECIMAL(12, 3)) AS "In",
       CAST(COALESCE(SUM(l.cr), 0) AS DECIMAL(12, 3)) AS "Out"
FROM mis_group g
JOIN (SELECT MAX(entry_date) AS d FROM mis_line WHERE database = :database) p ON TRUE
JOIN (SELECT COALESCE(SUM(cr - dr), 0) AS sales FROM mis_line WHERE database = :database AND code LIKE '4%'
      AND ym = (SELECT FORMATDATETIME(MAX(entry_date), 'yyyy-MM') FROM mis_line WHERE database = :database)) s ON TRUE
LEFT JOIN mis_line l ON l.database = g.database AND l.code LIKE g.left_account || '%'
     AND (l.ym = FORMATDATETIME(p.d, 'yyyy-MM') OR g.class IN ('transit', 'pettycash', 'fasset'))
WHERE g.database = :database AND g.class <> 'payable' GROUP BY g.class, g.grp, g.visible, g.header, g.left_account, g.sum_of ORDER BY g.grp DESC, g.class;

-- The payable, VAT and net profit tiles: what is owed, the latest VAT quarter's input and output, and the
-- latest month's profit (credits less debits of 4... and 5...) against the month before, in percent.
@ appserver.example/android/v3_1/acFirstPagePayable.php list
SELECT 'payable' AS "class", g.header AS Header, FORMATDATETIME(MAX(p.d), 'MMMM') AS "month", FORMATDATETIME(MAX(p.d), 'yyyy') AS "year",
       CAST(COALESCE(SUM(l.cr - l.dr), 0) AS DECIMAL(12, 3)) AS "Value", NULL AS vatInput, NULL AS vatOutput, NULL AS vatQuarters,
       NULL AS lmonth, NULL AS LastMonth, NULL AS Compare
FROM mis_group g JOIN (SELECT MAX(entry_date) AS d FROM mis_line WHERE database = :database) p ON TRUE
LEFT JOIN mis_line l ON l.database = g.database AND l.code LIKE g.left_account || '%'
WHERE g.database = :database AND g.class = 'payable' GROUP BY g.header
UNION ALL
SELECT 'vat', NULL, NULL, NULL, NULL, CAST(COALESCE(SUM(CASE WHEN type = 'Input' THEN amount END), 0) AS DECIMAL(12, 3)),
       CAST(COALESCE(SUM(CASE WHEN type = 'Output' THEN amount END), 0) AS DECIMAL(12, 3)),
       COALESCE('Q' || QUARTER(MAX(period)) || ' ' || YEAR(MAX(period)), ''), NULL, NULL, NULL
FROM vat_document WHERE database = :database
  AND YEAR(period) * 4 + QUARTER(period) = (SELECT MAX(YEAR(period) * 4 + QUARTER(period)) FROM vat_document WHERE database = :database)
UNION ALL
SELECT 'netprofit', 'Net Profit', FORMATDATETIME(d, 'MMMM'), FORMATDATETIME(d, 'yyyy'), CAST(tm AS DECIMAL(12, 3)), NULL, NULL, NULL,
       FORMATDATETIME(DATEADD(MONTH, -1, d), 'MMMM'), CAST(lm AS DECIMAL(12, 3)),
       CAST(CASE WHEN lm = 0 THEN 0 ELSE (tm - lm) * 100 / ABS(lm) END AS DECIMAL(10, 1))
FROM (SELECT MAX(entry_date) AS d,
             COALESCE(SUM(CASE WHEN ym = (SELECT FORMATDATETIME(MAX(entry_date), 'yyyy-MM') FROM mis_line WHERE database = :database) THEN cr - dr END), 0) AS tm,
             COALESCE(SUM(CASE WHEN ym = (SELECT FORMATDATETIME(DATEADD(MONTH, -1, MAX(entry_date)), 'yyyy-MM') FROM mis_line WHERE database = :database) THEN cr - dr END), 0) AS lm
      FROM mis_line WHERE database = :database AND (code LIKE '4%' OR code LIKE '5%'));

-- A group's monthly totals (Fragment_MIS_GroupsChart), oldest first.
@ appserver.example/android/v3/acGroupsFirstMonth.php list
SELECT CAST(SUM(CASE WHEN :sumOf = '1' THEN cr - dr ELSE dr - cr END) AS DECIMAL(12, 3)) AS Amount, FORMATDATETIME(MIN(entry_date), 'MMMM') AS MonthName,
       CAST(MONTH(MIN(entry_date)) AS VARCHAR) AS "Month", CAST(YEAR(MIN(entry_date)) AS VARCHAR) AS "Year", ym AS sort
FROM mis_line WHERE database = :database AND code LIKE :LeftAccount || '%' GROUP BY ym ORDER BY ym;

-- A group's accounts in a month (Fragment_MIS_GroupsFirst): avg is the account's sum, avgText its share.
@ appserver.example/android/v3/acGroupsFirstPage.php list
SELECT name AS AccountName, CAST(account_id AS VARCHAR) AS AccountId, CAST(total AS DECIMAL(12, 3)) AS "avg",
       CAST(total * 100 / NULLIF(SUM(total) OVER (), 0) AS DECIMAL(5, 1)) || '% of the month' AS avgText
FROM (SELECT account_id, name, SUM(CASE WHEN :sumOf = '1' THEN cr - dr ELSE dr - cr END) AS total FROM mis_line
      WHERE database = :database AND code LIKE :LeftAccount || '%' AND MONTH(entry_date) = :month AND YEAR(entry_date) = :year
      GROUP BY account_id, name) a ORDER BY name;

-- An account by month (Fragment_MIS_GroupsSecond), newest first; Uploads counts the documents.
@ appserver.example/android/v3/acGroupsSecondPage.php list
SELECT CAST(account_id AS VARCHAR) AS AccountId, CAST(SUM(CASE WHEN :sumOf = '1' THEN cr - dr ELSE dr - cr END) AS DECIMAL(12, 3)) AS Balance,
       CAST(MONTH(MIN(entry_date)) AS VARCHAR) AS "Month", CAST(YEAR(MIN(entry_date)) AS VARCHAR) AS "Year",
       CAST(COUNT(DISTINCT gsid) AS VARCHAR) AS Uploads, FORMATDATETIME(MIN(entry_date), 'MMMM') AS monthname
FROM mis_line WHERE database = :database AND account_id = :AccountId GROUP BY account_id, ym ORDER BY ym DESC;

-- An account's month by date (Fragment_MIS_GroupsThird).
@ appserver.example/android/v3/acGroupsThirdPage.php list
SELECT CAST(account_id AS VARCHAR) AS AccountId, CAST(SUM(CASE WHEN :sumOf = '1' THEN cr - dr ELSE dr - cr END) AS DECIMAL(12, 3)) AS Balance,
       FORMATDATETIME(entry_date, 'dd MMM yyyy') AS "Date", CAST(COUNT(DISTINCT gsid) AS VARCHAR) AS Uploads, CAST(entry_date AS VARCHAR) AS passDate
FROM mis_line WHERE database = :database AND account_id = :AccountId AND MONTH(entry_date) = :month AND YEAR(entry_date) = :year
GROUP BY account_id, entry_date ORDER BY entry_date;

-- An account's entries of a date (Fragment_MIS_GroupsFourth); GSId is the document's link, docid its GS id.
@ appserver.example/android/v3_1/acGroupsForthPage.php list
SELECT CAST(CASE WHEN :sumOf = '1' THEN cr - dr ELSE dr - cr END AS DECIMAL(12, 3)) AS Balance, invoice AS InvoiceNo, remarks AS Remarks,
       FORMATDATETIME(entry_date, 'dd MMM yyyy') AS "Date", link AS GSId, gstatus AS gStatus, gsid AS docid
FROM mis_line WHERE database = :database AND account_id = :AccountId AND entry_date = :date ORDER BY id;

-- Direct cost by month (Fragment_MIS_DirectCostFirst): sales (4...), purchases (the dc tile's accounts), their share.
@ appserver.example/android/v3/acDirectCostFirstPage.php list
SELECT MonthName, "Month", "Year", CAST(sales AS DECIMAL(12, 3)) AS Sales, CAST(purchases AS DECIMAL(12, 3)) AS Purchases,
       CAST(COALESCE(purchases * 100 / NULLIF(sales, 0), 0) AS DECIMAL(8, 2)) || '%' AS FoodCost, 'Food cost' AS Text, LeftAccount
FROM (SELECT ym, FORMATDATETIME(MIN(l.entry_date), 'MMMM') AS MonthName, CAST(MONTH(MIN(l.entry_date)) AS VARCHAR) AS "Month",
             CAST(YEAR(MIN(l.entry_date)) AS VARCHAR) AS "Year", SUM(CASE WHEN l.code LIKE '4%' THEN l.cr - l.dr ELSE 0 END) AS sales,
             SUM(CASE WHEN l.code LIKE g.left_account || '%' THEN l.dr - l.cr ELSE 0 END) AS purchases, g.left_account AS LeftAccount
      FROM mis_line l JOIN mis_group g ON g.database = l.database AND g.class = 'dc'
      WHERE l.database = :database GROUP BY l.ym, g.left_account) t
ORDER BY ym DESC;

-- Cash movement by month (Fragment_MIS_CashMovmentFirst): rec in, pay out of the cashmovement tile's accounts.
@ appserver.example/android/v3/acCashMovementFirstPage.php list
SELECT FORMATDATETIME(MIN(l.entry_date), 'MMMM') AS MonthName, CAST(MONTH(MIN(l.entry_date)) AS VARCHAR) AS "Month",
       CAST(YEAR(MIN(l.entry_date)) AS VARCHAR) AS "Year", CAST(SUM(l.cr) AS DECIMAL(12, 3)) AS pay, CAST(SUM(l.dr) AS DECIMAL(12, 3)) AS rec,
       CAST(SUM(l.dr - l.cr) AS DECIMAL(12, 3)) AS net
FROM mis_line l JOIN mis_group g ON g.database = l.database AND g.class = 'cashmovement' AND l.code LIKE g.left_account || '%'
WHERE l.database = :database GROUP BY l.ym ORDER BY l.ym DESC;

-- A month's cash in (docType REC) or out (PAY) (Fragment_MIS_CashMovmentSecond).
@ appserver.example/android/v3/acCashMovementSecondPage.php list
SELECT CAST(CASE WHEN :docType = 'REC' THEN l.dr ELSE l.cr END AS DECIMAL(12, 3)) AS Balance, l.invoice AS InvoiceNo, l.remarks AS Remarks,
       FORMATDATETIME(l.entry_date, 'dd MMM yyyy') AS "Date", l.link AS GSId, l.gsid AS docid, l.gstatus AS gStatus
FROM mis_line l JOIN mis_group g ON g.database = l.database AND g.class = 'cashmovement' AND l.code LIKE g.left_account || '%'
WHERE l.database = :database AND MONTH(l.entry_date) = :month AND YEAR(l.entry_date) = :year
  AND (CASE WHEN :docType = 'REC' THEN l.dr ELSE l.cr END) > 0 ORDER BY l.entry_date, l.id;

-- The payable accounts (Fragment_MIS_PayableFirst) with what is owed.
@ appserver.example/android/v3/acPayable1.php list
SELECT l.name AS AccountName, CAST(SUM(l.cr - l.dr) AS DECIMAL(12, 3)) AS "Value", CAST(l.account_id AS VARCHAR) AS AccountId,
       CASE WHEN SUM(l.cr - l.dr) = 0 THEN 'Settled' ELSE 'Outstanding' END AS Status,
       CASE WHEN SUM(l.cr - l.dr) = 0 THEN '#81db81' ELSE '#ffa500' END AS Color
FROM mis_line l JOIN mis_group g ON g.database = l.database AND g.class = 'payable' AND l.code LIKE g.left_account || '%'
WHERE l.database = :database GROUP BY l.account_id, l.name ORDER BY l.name;

-- A payable account by month (Fragment_MIS_PayableSecond): billed (Pending), paid, and the difference.
@ appserver.example/android/v3/acPayable2.php list
SELECT CAST(SUM(cr) AS DECIMAL(12, 3)) AS Pending, CAST(SUM(dr) AS DECIMAL(12, 3)) AS Paid, FORMATDATETIME(MIN(entry_date), 'MMMM yyyy') AS MonthView,
       CAST(SUM(cr - dr) AS DECIMAL(12, 3)) AS Difference
FROM mis_line WHERE database = :database AND account_id = :AccountId GROUP BY ym ORDER BY ym DESC;

-- Net profit by month (Fragment_MIS_NetProfitFirst): income (4...), expense (5...), net.
@ appserver.example/android/v3/acNetProfitFirstPage.php list
SELECT FORMATDATETIME(MIN(entry_date), 'MMMM yyyy') AS MonthName, CAST(SUM(CASE WHEN code LIKE '4%' THEN cr - dr ELSE 0 END) AS DECIMAL(12, 3)) AS Income,
       CAST(SUM(CASE WHEN code LIKE '5%' THEN dr - cr ELSE 0 END) AS DECIMAL(12, 3)) AS Expense, CAST(SUM(cr - dr) AS DECIMAL(12, 3)) AS Net
FROM mis_line WHERE database = :database AND (code LIKE '4%' OR code LIKE '5%') GROUP BY ym ORDER BY ym DESC;

-- The petty cash accounts (Fragment_MIS_PettyCash1) with their balance.
@ appserver.example/android/v3_1/acPettyCash1.php list
SELECT l.name AS AccountName, CAST(l.account_id AS VARCHAR) AS AccountId, CAST(SUM(l.dr - l.cr) AS DECIMAL(12, 3)) AS "Value"
FROM mis_line l JOIN mis_group g ON g.database = l.database AND g.class = 'pettycash' AND l.code LIKE g.left_account || '%'
WHERE l.database = :database GROUP BY l.account_id, l.name ORDER BY l.name;

-- An account's cash in and out (Fragment_MIS_PettyCash2): the total (PassDate All) first, then each month, newest first.
@ appserver.example/android/v3_1/acPettyCash2.php list
SELECT MonthName, Cashin, Cashout, Net, PassDate FROM (
    SELECT 'All' AS MonthName, CAST(SUM(dr) AS DECIMAL(12, 3)) AS Cashin, CAST(SUM(cr) AS DECIMAL(12, 3)) AS Cashout,
           CAST(SUM(dr - cr) AS DECIMAL(12, 3)) AS Net, 'All' AS PassDate, '9999' AS k
    FROM mis_line WHERE database = :database AND account_id = :AccountId HAVING COUNT(*) > 0
    UNION ALL
    SELECT FORMATDATETIME(MIN(entry_date), 'MMMM yyyy'), CAST(SUM(dr) AS DECIMAL(12, 3)), CAST(SUM(cr) AS DECIMAL(12, 3)),
           CAST(SUM(dr - cr) AS DECIMAL(12, 3)), ym, ym
    FROM mis_line WHERE database = :database AND account_id = :AccountId GROUP BY ym
) ORDER BY k DESC;

-- An account's cash in (DebitAmount) or out (CreditAmount) of a month (yyyy-MM) or of All (Fragment_MIS_PettyCash3).
@ appserver.example/android/v3_1/acPettyCash3.php list
SELECT CAST(CASE WHEN :docType = 'DebitAmount' THEN dr ELSE cr END AS DECIMAL(12, 3)) AS Balance, invoice AS InvoiceNo, remarks AS Remarks,
       FORMATDATETIME(entry_date, 'dd MMM yyyy') AS "Date", link AS GSId, gsid AS docid, gstatus AS gStatus
FROM mis_line WHERE database = :database AND account_id = :AccountId AND (:month = 'All' OR ym = :month)
  AND (CASE WHEN :docType = 'DebitAmount' THEN dr ELSE cr END) > 0 ORDER BY entry_date, id;

-- The transit accounts (Fragment_MIS_Transit1) with their balance.
@ appserver.example/android/v3_1/acTransit1.php list
SELECT l.name AS AccountName, CAST(l.account_id AS VARCHAR) AS AccountId, CAST(SUM(l.dr - l.cr) AS DECIMAL(12, 3)) AS "Value",
       CASE WHEN SUM(l.dr - l.cr) = 0 THEN 'Received' ELSE 'In transit' END AS Status,
       CASE WHEN SUM(l.dr - l.cr) = 0 THEN '#81db81' ELSE '#ffa500' END AS Color
FROM mis_line l JOIN mis_group g ON g.database = l.database AND g.class = 'transit' AND l.code LIKE g.left_account || '%'
WHERE l.database = :database GROUP BY l.account_id, l.name ORDER BY l.name;

-- The fixed assets (Fragment_MIS_FixedAsset1): cost (debits), depreciation (credits), net.
@ appserver.example/android/v3_1/acFixedAsset1.php list
SELECT name AS AssetName, CAST(SUM(dr) AS DECIMAL(12, 3)) AS AssetValue, CAST(SUM(cr) AS DECIMAL(12, 3)) AS DepriValue,
       CAST(SUM(dr - cr) AS DECIMAL(12, 3)) AS Net, CAST(account_id AS VARCHAR) AS AccountIds
FROM mis_line WHERE database = :database AND code LIKE :LeftAccount || '%' GROUP BY account_id, name ORDER BY name;

-- A fixed asset's entries (Fragment_MIS_FixedAsset2).
@ appserver.example/android/v3_1/acFixedAsset2.php list
SELECT CAST(dr - cr AS DECIMAL(12, 3)) AS Balance, invoice AS InvoiceNo, remarks AS Remarks, FORMATDATETIME(entry_date, 'dd MMM yyyy') AS "Date",
       link AS GSId, gstatus AS gStatus, gsid AS docid
FROM mis_line WHERE database = :database AND account_id = :AccountId ORDER BY entry_date, id;

-- The VAT quarters (VATQuarters), newest first: claimed (top) and pending (bottom) input, paid and pending output; '0' when none.
@ cloud-service.example/android/v2_0/vatQuarters.php list
SELECT 'Q' || q || ' ' || y AS vatQuarters, CASE WHEN ic = 0 THEN '0' ELSE CAST(ic AS VARCHAR) END AS topInput,
       CASE WHEN op = 0 THEN '0' ELSE CAST(op AS VARCHAR) END AS topOutput, CASE WHEN ip = 0 THEN '0' ELSE CAST(ip AS VARCHAR) END AS bottomInput,
       CASE WHEN oq = 0 THEN '0' ELSE CAST(oq AS VARCHAR) END AS bottomOutput, CAST(y AS VARCHAR) AS "year", CAST(q AS VARCHAR) AS qtr
FROM (SELECT YEAR(period) AS y, QUARTER(period) AS q,
             SUM(CASE WHEN type = 'Input' AND status <> 'Pending' THEN amount ELSE 0 END) AS ic, SUM(CASE WHEN type = 'Input' AND status = 'Pending' THEN amount ELSE 0 END) AS ip,
             SUM(CASE WHEN type = 'Output' AND status <> 'Pending' THEN amount ELSE 0 END) AS op, SUM(CASE WHEN type = 'Output' AND status = 'Pending' THEN amount ELSE 0 END) AS oq
      FROM vat_document WHERE database = :database GROUP BY YEAR(period), QUARTER(period)) t
ORDER BY y DESC, q DESC;

-- A quarter's three months of input, then of output (VATDetails): the VAT, claimed or paid (amount), pending (Bamount).
@ vat-portal.example/android/v2_0/vatCharts.php list
SELECT 'Q' || :qtr || ' ' || :year AS quarter, type, FORMATDATETIME(d, 'MMMM') AS months, CAST(done + pending AS VARCHAR) AS sumChart,
       CASE WHEN done = 0 THEN '0' ELSE CAST(done AS VARCHAR) END AS amount, CASE WHEN pending = 0 THEN '0' ELSE CAST(pending AS VARCHAR) END AS Bamount
FROM (SELECT t.type, m.d, COALESCE(SUM(CASE WHEN v.status <> 'Pending' THEN v.amount END), 0) AS done,
             COALESCE(SUM(CASE WHEN v.status = 'Pending' THEN v.amount END), 0) AS pending
      FROM (SELECT DATEADD(MONTH, (CAST(:qtr AS INT) - 1) * 3 + X, CAST(:year || '-01-01' AS DATE)) AS d FROM SYSTEM_RANGE(0, 2)) m
      CROSS JOIN (VALUES ('Input'), ('Output')) AS t(type)
      LEFT JOIN vat_document v ON v.database = :database AND v.type = t.type AND v.period = m.d
      GROUP BY t.type, m.d) c
ORDER BY type, d;

-- A month's VAT documents of one type (VATDetails_2).
@ appserver.example/android/v3_1/vatDetails.php list
SELECT UPPER(v.status) AS status, :Currency || ' ' || v.amount AS vatamount, d.header AS headers, d.remarks AS remarks,
       FORMATDATETIME(d.uploaded, 'dd MMM yyyy') AS "date", d.link AS ImageName, d.gsid AS gsid
FROM vat_document v JOIN document d ON d.gsid = v.gsid
WHERE v.database = :database AND v.type = :type AND FORMATDATETIME(v.period, 'MMMM') = :month AND CAST(YEAR(v.period) AS VARCHAR) = :year
ORDER BY d.uploaded, v.id;

-- issue 9: the dashboard (Fragment_Dashboard): the company's counts from the records the cards' screens list
-- (the firm's unread messages, verified documents, the nearest pending reminder and the others, staff
-- renewals, open clarifications, unpaid bills, documents waiting) and what the firm set on the company.
@ appserver.example/android/v3_1/dashboard.php object
SELECT c.active AS active,
       (SELECT COUNT(*) FROM message m WHERE m.database = c.database AND m.sender = 'Growsafe' AND m.checked = '0') AS msgCount,
       FORMATDATETIME(CURRENT_DATE, 'MMMM yyyy') AS MonthOf,
       (SELECT COUNT(*) FROM document d WHERE d.database = c.database AND d.status = 'Verified') AS Verified,
       c.logo AS displayImage, c.chat_on AS chatOn, c.reports_link AS reportsLink, c.reports_title AS reportsTitle, c.pos_status AS posStatus,
       (SELECT DATEDIFF('DAY', CURRENT_DATE, MIN(r.due)) FROM reminder r WHERE r.database = c.database AND r.due >= CURRENT_DATE) AS remDays,
       (SELECT GREATEST(COUNT(*) - 1, 0) FROM reminder r WHERE r.database = c.database AND r.due >= CURRENT_DATE) AS remPending,
       (SELECT r.header FROM reminder r WHERE r.database = c.database AND r.due >= CURRENT_DATE ORDER BY r.due, r.id LIMIT 1) AS remMessage,
       (SELECT COUNT(*) FROM staff s WHERE s.database = c.database AND s.renewal_due) AS renewCount,
       (SELECT COUNT(*) FROM clarification q WHERE q.database = c.database AND q.answer IS NULL) AS Clarify,
       (SELECT COUNT(*) FROM billing b WHERE b.database = c.database AND NOT b.paid) AS billingCount,
       (SELECT CAST(SUM(b.amount) AS VARCHAR) FROM billing b WHERE b.database = c.database AND NOT b.paid) AS billingAmount,
       (SELECT LISTAGG(b.description, ', ') WITHIN GROUP (ORDER BY b.billed) FROM billing b WHERE b.database = c.database AND NOT b.paid) AS billingDesc,
       c.upload_history AS uploadBool, 'Your uploads' AS uploadHead,
       (SELECT COUNT(*) FROM document d WHERE d.database = c.database AND d.status = 'Pending') || ' documents waiting to be verified' AS uploadDesc,
       c.reports AS reportsBool, c.promo_image AS promoImage, c.pos_sales AS posSalesBool, c.pop_open AS openPopup, c.pop_head AS popHead,
       c.pop_msg AS popMsg, c.pop_link_button AS LinkButton, c.pop_link AS LinkData, c.pop_pull AS pop_pull
FROM company c WHERE c.database = :database AND c.id = :id;

-- The reports card's page (ReportsActivity): the company's reports, when the firm has set them up.
@ reports.example/appFile/reports.php html
SELECT reports_title, name FROM company WHERE database = :database AND reports = '1';

-- The popup's pull (Fragment_Dashboard): stores the device's details under the app user it names (by id or
-- email), else the company's first login, and answers that app user.
@ appserver.example/android/v2_0/pullData.php object
MERGE INTO device (uniqueid, database, appuser_id, osversion, devicename, appversion, token, pulled) KEY (uniqueid)
SELECT :uniqueid, l.database, l.appuser_id, :osversion, :devicename, :appversion, :token, CURRENT_TIMESTAMP
FROM login l JOIN company c ON c.database = l.database JOIN appuser a ON a.id = l.appuser_id
WHERE l.database = :database AND c.id = :Id
ORDER BY CASE WHEN l.appuser_id = :appUserId OR a.email = :Emails THEN 0 ELSE 1 END, l.id LIMIT 1;
SELECT d.appuser_id AS appUserId, a.email AS emails FROM device d JOIN appuser a ON a.id = d.appuser_id WHERE d.uniqueid = :uniqueid;

-- Stand-in for GrowSafe's back office: each endpoint the app calls, as "@ host/path mode" and its SQL.
-- :name is the POST field (or query parameter) of that name; :url is the whole address asked for.
-- Modes: list (JSON array of the last query's rows), object (its first row), html (a plain page), file (the first value).

-- Logging in (LoginActivity, ChangeAccount): a company's session fields, or an error.
@ cloud-service.example/android/v2_0/changeAccount.php object
SELECT 'Success' AS status, '' AS message, c.name AS CompanyName, c.address AS Address, c.phone AS PhoneNumber,
       c.database AS database, c.id AS Id, c.currency AS Currency, c.owner AS OwnerName, l.user_id AS UserId,
       l.appuser_id AS appUserId, a.email AS Email, c.logo AS displayImage
FROM login l JOIN company c ON c.database = l.database JOIN appuser a ON a.id = l.appuser_id
WHERE l.username = :username AND l.password = :password
UNION ALL
SELECT 'Error', 'Wrong username or password', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM login WHERE username = :username AND password = :password);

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

-- issue 5: the POS tab (pos/, POSApplyActivity). A branch id of -1 stands for all the company's branches.
-- The company's menu categories (Fragment_POSCategories, Fragment_POSMenu, Fragment_POSReportsMenu1).
@ appserver.example/android/v3/posCategories.php list
SELECT name, id FROM poscategory WHERE database = :database ORDER BY name;

-- Create (update 0) or rename (update 1) a category; a new one shows in every branch.
@ appserver.example/android/v3/posCategoriesCreate.php object
UPDATE poscategory SET name = :CatName WHERE database = :database AND id = :catId AND :update = '1';
INSERT INTO poscategory (database, name) SELECT :database, :CatName FROM DUAL WHERE :update = '0';
INSERT INTO posassign (database, tablename, item_id, branch_id)
SELECT database, 'assigncategory', (SELECT MAX(id) FROM poscategory WHERE database = :database), id FROM posbranch WHERE database = :database AND :update = '0';
SELECT 'Success' AS status, 'Category saved' AS message FROM DUAL;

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

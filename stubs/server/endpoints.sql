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

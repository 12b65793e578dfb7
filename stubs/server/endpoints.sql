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
    SELECT '' AS NotiName, '0' AS id, '0' AS isCheck, category AS Category, '1' AS isHead, MIN(id) AS sort
    FROM notitype GROUP BY category
    UNION ALL
    SELECT t.name, CAST(n.id AS VARCHAR), n.is_on, t.category, '0', t.id
    FROM notitype t JOIN notisetting n ON n.type_id = t.id WHERE n.appuser_id = :appUserId AND n.database = :database
) ORDER BY sort, isHead DESC;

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

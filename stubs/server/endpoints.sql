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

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
       category AS DocumentType, link AS ImageName, file_name AS documentName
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

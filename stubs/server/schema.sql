-- Stand-in for GrowSafe's back office: the records it keeps (H2, made anew for each run).
-- Every kind of record has one table, shared by every endpoint that reads or writes it.

-- A client company; `database` is the name the app sends, `id` the session Id.
CREATE TABLE company (
    database VARCHAR(40) PRIMARY KEY,
    id VARCHAR(10) NOT NULL,
    name VARCHAR(100) NOT NULL,
    address VARCHAR(200),
    phone VARCHAR(30),
    currency VARCHAR(10),
    owner VARCHAR(100),
    logo VARCHAR(200),
    active CHAR(1) DEFAULT '1' NOT NULL
);

-- A person using the app; a person may log into several companies.
CREATE TABLE appuser (
    id VARCHAR(10) PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    email VARCHAR(100)
);

-- One login of a person into one company (the user of that company is user_id).
CREATE TABLE login (
    id INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(100) NOT NULL UNIQUE,
    password VARCHAR(100) NOT NULL,
    appuser_id VARCHAR(10) NOT NULL REFERENCES appuser(id),
    database VARCHAR(40) NOT NULL REFERENCES company(database),
    user_id VARCHAR(10) NOT NULL
);

-- A staff member of a company, with their papers; renewal_due marks papers due for renewal.
CREATE TABLE staff (
    id VARCHAR(10) PRIMARY KEY,
    database VARCHAR(40) NOT NULL REFERENCES company(database),
    name VARCHAR(100) NOT NULL,
    location VARCHAR(100),
    service VARCHAR(100),
    code VARCHAR(20),
    image VARCHAR(200),
    status VARCHAR(50),
    phone VARCHAR(30),
    visa_status VARCHAR(50),
    visa_number VARCHAR(30),
    visa_issue DATE,
    visa_expire DATE,
    cpr_number VARCHAR(30),
    cpr_expire DATE,
    passport_number VARCHAR(30),
    passport_expire DATE,
    joined DATE,
    renewal_due BOOLEAN DEFAULT FALSE NOT NULL
);

-- A document a company uploaded (gsid is its GS id); status Verified, Pending or Removed.
CREATE TABLE document (
    gsid VARCHAR(20) PRIMARY KEY,
    database VARCHAR(40) NOT NULL REFERENCES company(database),
    header VARCHAR(200) NOT NULL,
    remarks VARCHAR(500),
    category VARCHAR(100),
    link VARCHAR(300),
    file_name VARCHAR(200),
    content VARCHAR(2000),
    status VARCHAR(20) DEFAULT 'Pending' NOT NULL,
    uploaded DATE NOT NULL,
    uploaded_by VARCHAR(100)
);

-- The chat between a company and the firm; sender is 'Growsafe' for the firm, else the company's user.
CREATE TABLE message (
    id INT AUTO_INCREMENT PRIMARY KEY,
    database VARCHAR(40) NOT NULL REFERENCES company(database),
    subject VARCHAR(100),
    text VARCHAR(1000) NOT NULL,
    sender VARCHAR(50) NOT NULL,
    sent TIMESTAMP NOT NULL,
    checked CHAR(1) DEFAULT '0' NOT NULL
);

-- issue 10: notification settings of an app user in a company (types under categories), feedback,
-- and whether a login (an app user of the company) may use the app (User Access).
CREATE TABLE notitype (
    id INT PRIMARY KEY,
    category VARCHAR(50) NOT NULL,
    name VARCHAR(100) NOT NULL
);

CREATE TABLE notisetting (
    id INT AUTO_INCREMENT PRIMARY KEY,
    appuser_id VARCHAR(10) NOT NULL REFERENCES appuser(id),
    database VARCHAR(40) NOT NULL REFERENCES company(database),
    type_id INT NOT NULL REFERENCES notitype(id),
    is_on CHAR(1) DEFAULT '1' NOT NULL,
    UNIQUE (appuser_id, database, type_id)
);

CREATE TABLE feedback (
    id INT AUTO_INCREMENT PRIMARY KEY,
    database VARCHAR(40) NOT NULL REFERENCES company(database),
    appuser_id VARCHAR(10),
    text VARCHAR(2000) NOT NULL,
    sent TIMESTAMP NOT NULL
);

ALTER TABLE login ADD COLUMN active CHAR(1) DEFAULT '1' NOT NULL;

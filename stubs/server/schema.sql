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

-- issue 8: Action required (missing documents, clarifications, reconciliations).
-- A document the firm still needs for a month's books; status Missing (a booked entry without its
-- document), Noupload (a regular document not uploaded yet) or Inprocess (uploaded, being booked).
CREATE TABLE missing_doc (
    id INT PRIMARY KEY,
    database VARCHAR(40) NOT NULL REFERENCES company(database),
    period DATE NOT NULL,
    header VARCHAR(200) NOT NULL,
    remarks VARCHAR(500),
    noted DATE NOT NULL,
    status VARCHAR(20) NOT NULL
);

-- A question of the firm about one uploaded document, answered by a button (btns '1': btn1/btn2)
-- or a text (tvs '1': tv is the text box's title); attachs/invs ask for a file. Open until answered.
CREATE TABLE clarification (
    id INT PRIMARY KEY,
    database VARCHAR(40) NOT NULL REFERENCES company(database),
    gsid VARCHAR(20) NOT NULL REFERENCES document(gsid),
    subject VARCHAR(100) NOT NULL,
    question VARCHAR(500) NOT NULL,
    btns CHAR(1) NOT NULL, btn1 VARCHAR(50) NOT NULL, btn2 VARCHAR(50) NOT NULL,
    tvs CHAR(1) NOT NULL, tv VARCHAR(100) NOT NULL,
    attachs CHAR(1) NOT NULL, attach VARCHAR(100) NOT NULL,
    invs CHAR(1) NOT NULL, inv VARCHAR(100) NOT NULL,
    asked DATE NOT NULL,
    due DATE NOT NULL,
    answer VARCHAR(1000),
    answered TIMESTAMP
);

-- An account the company still has to reconcile for a month (done once confirmed).
CREATE TABLE reconciliation (
    id INT PRIMARY KEY,
    database VARCHAR(40) NOT NULL REFERENCES company(database),
    account VARCHAR(100) NOT NULL,
    period DATE NOT NULL,
    done BOOLEAN DEFAULT FALSE NOT NULL
);

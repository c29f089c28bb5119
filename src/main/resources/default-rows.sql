-- Rows the code takes for granted, created at start when missing.
-- the default parameter editor (a plain input)
INSERT IGNORE INTO T_RP_DATASET_FIELD_EDITOR (ID_, NAME_, TYPE_) VALUES ('00000000000000000000000000000000', 'default', '01');
-- the root dataset catalog
INSERT IGNORE INTO T_RP_DATASET_CATALOG (ID_, NAME_) VALUES ('00000000000000000000000000000000', '数据集');
-- the public root catalogs of custom (report type 0) and ad-hoc (report type 1) reports
INSERT IGNORE INTO T_RP_CATALOG (ID_, NAME_, TYPE_, REPORT_TYPE_) VALUES ('00000000000000000000000000000000', '自定义报表', '0', '0');
INSERT IGNORE INTO T_RP_CATALOG (ID_, NAME_, TYPE_, REPORT_TYPE_) VALUES ('00000000000000000000000000000001', '即席报表', '0', '1');
-- the branch and teller of the default sign-in (signin.brcode, signin.tlrno)
INSERT IGNORE INTO BCTL (BRNO, BRNAME) VALUES ('0001', '总行');
INSERT IGNORE INTO TLR_INFO (TLRNO, TLR_NAME) VALUES ('admin', 'admin');
-- the directory where PublishViewAction writes the compiled templates of published reports
INSERT IGNORE INTO PF_SYS_PARAM (MAGIC_ID, PARAM_ID, PARAM_VALUE_TX) VALUES ('REPORT_BASEDIR', 'RP', '/tmp/topreport/jasper');

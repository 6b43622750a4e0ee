-- Tables of the backend, columns as its SQL and row mappers name them.
-- Addresses (ipv4, ip, uacIp, contactHost) are signed INT, as Guava's coerceToInteger gives them.

CREATE TABLE IF NOT EXISTS ConfigFarm (
  farmId BIGINT AUTO_INCREMENT PRIMARY KEY,
  farmUid VARCHAR(64),
  region VARCHAR(32),
  coreVip VARCHAR(64),
  beVip VARCHAR(64),
  feVip VARCHAR(64),
  outboundProxy VARCHAR(128),
  dataCenter INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ConfigDomain (
  domainId BIGINT AUTO_INCREMENT PRIMARY KEY,
  domainUid VARCHAR(64),
  farmId BIGINT,
  name VARCHAR(128),
  vccUrl VARCHAR(255),
  status INT DEFAULT 0,
  language INT DEFAULT 0,
  timeZone VARCHAR(64),
  type INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ConfigUser (
  userId BIGINT AUTO_INCREMENT PRIMARY KEY,
  domainId BIGINT,
  userUid VARCHAR(64),
  fname VARCHAR(64),
  lname VARCHAR(64),
  type INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ConfigNumber (
  numberId BIGINT AUTO_INCREMENT PRIMARY KEY,
  number VARCHAR(64),
  userId BIGINT,
  intlCode INT DEFAULT 0,
  countryCode INT DEFAULT 0,
  areaCode INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ConfigStation (
  stationId BIGINT AUTO_INCREMENT PRIMARY KEY,
  domainId BIGINT,
  stationUid VARCHAR(64),
  username VARCHAR(64),
  ha1 VARCHAR(64),
  password VARCHAR(64),
  timeZone VARCHAR(64),
  type INT DEFAULT 0,
  uri VARCHAR(255),
  number VARCHAR(64),
  codecId BIGINT
);

CREATE TABLE IF NOT EXISTS ConfigSound (
  soundId BIGINT AUTO_INCREMENT PRIMARY KEY,
  domainId BIGINT,
  soundUid VARCHAR(64),
  path VARCHAR(255),
  type INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ConfigSipProviderErrorCodes (
  errorCodeId BIGINT AUTO_INCREMENT PRIMARY KEY,
  sipCode INT,
  resultString VARCHAR(128),
  providerId BIGINT
);

CREATE TABLE IF NOT EXISTS StateDialog (
  dialogId BIGINT AUTO_INCREMENT PRIMARY KEY,
  ipv4 INT,
  hostname VARCHAR(128),
  callId VARCHAR(255),
  vccCallId VARCHAR(255),
  uuid VARCHAR(64),
  bridgeUuid VARCHAR(64),
  haUuid VARCHAR(64),
  monitorUuid VARCHAR(64),
  monitorMode INT DEFAULT 0,
  sipToUser VARCHAR(128),
  providerId BIGINT DEFAULT 0,
  toTag VARCHAR(128),
  fromTag VARCHAR(128),
  state INT DEFAULT 0,
  domainUid VARCHAR(64),
  userUid VARCHAR(64),
  eventId VARCHAR(64),
  direction INT DEFAULT 0,
  contact VARCHAR(255),
  contactHost INT,
  bridged INT DEFAULT 0,
  region VARCHAR(32),
  rowTime TIMESTAMP(6) DEFAULT CURRENT_TIMESTAMP(6)
);

CREATE TABLE IF NOT EXISTS StateConference (
  conferenceId BIGINT AUTO_INCREMENT PRIMARY KEY,
  domainId BIGINT,
  conferenceUid VARCHAR(128),
  inboundUuid VARCHAR(64),
  outboundUuid VARCHAR(64),
  ipv4 INT,
  eventId VARCHAR(64),
  rowTime TIMESTAMP(6) DEFAULT CURRENT_TIMESTAMP(6)
);

CREATE TABLE IF NOT EXISTS StateConferenceMember (
  memberId BIGINT AUTO_INCREMENT PRIMARY KEY,
  conferenceId BIGINT,
  uuid VARCHAR(64),
  id INT
);

CREATE TABLE IF NOT EXISTS StateRegistration (
  registrationId BIGINT AUTO_INCREMENT PRIMARY KEY,
  stationId BIGINT,
  username VARCHAR(64),
  contact VARCHAR(255),
  expires INT,
  ip INT,
  port INT,
  uacIp INT,
  uacPort INT
);

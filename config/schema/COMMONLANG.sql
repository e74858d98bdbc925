CREATE TABLE CC_COMMONLANG (
	"id" NUMERIC(10),
	"title" VARCHAR(500),
	"hotkey" VARCHAR(255),
	"assistHotKey" VARCHAR(255),
	"content" VARCHAR(4000),
	"belongType" NUMERIC(10),
	"typeNmName" VARCHAR(200),
	"compCsId" NUMERIC(20),
	"languageType" NUMERIC(10),
	"typeId" NUMERIC(20),
	"preId" NUMERIC(10)
);

CREATE TABLE CC_COMMONLANGTYPE (
	"typeId" NUMERIC(20),
	"content" VARCHAR(4000),
	"indexNo" NUMERIC(10),
	"levelNo" NUMERIC(10),
	"pid" NUMERIC(10),
	"compId" NUMERIC(20),
	"belongType" NUMERIC(10),
	"compCsId" NUMERIC(20)
);

CREATE TABLE CC_COMMONVERSION (
	"CommonVesion" NUMERIC(10)
);

CREATE TABLE CC_ROBOTKNOW (
	"id" NUMERIC(10),
	"title" VARCHAR(500),
	"keywords" VARCHAR(4000),
	"answerContent" VARCHAR(4000),
	"categoryId" NUMERIC(20),
	"knowledgeTypeName" VARCHAR(200),
	"compSiteId" NUMERIC(20),
	"indexNo" NUMERIC(10),
	"askNums" NUMERIC(10),
	"usefulNums" NUMERIC(10),
	"uselessNums" NUMERIC(10),
	"lastModifyDate" TIMESTAMP,
	"belong" VARCHAR(50),
	"languageType" NUMERIC(10)
);

CREATE TABLE CC_COMPANYCONFIGINFO (
	"hdInfoVersion" VARCHAR(50),
	"knowVersion" VARCHAR(50)
);

CREATE TABLE ECGOODS_TRACK (
	"trackId" NUMERIC(20),
	"recId" NUMERIC(20),
	"vipId" NUMERIC(20),
	"goodsId" NUMERIC(20),
	"goodsNo" VARCHAR(100),
	"goodsName" VARCHAR(500),
	"goodsPrice" NUMERIC(12,2),
	"goodsPhoto" VARCHAR(1000),
	"goodsLinks" VARCHAR(1000),
	"lastReadTime" TIMESTAMP,
	"askNum" NUMERIC(10),
	"siteId" NUMERIC(20),
	"dataId" NUMERIC(10)
);

CREATE TABLE ECHISTORY_TRACK (
	"trackId" NUMERIC(20),
	"recId" NUMERIC(20),
	"vipId" NUMERIC(20),
	"goodsId" NUMERIC(20),
	"goodsNo" VARCHAR(100),
	"goodsName" VARCHAR(500),
	"goodsPrice" NUMERIC(12,2),
	"goodsPhoto" VARCHAR(1000),
	"goodsLinks" VARCHAR(1000),
	"lastReadTime" TIMESTAMP,
	"askNum" NUMERIC(10),
	"siteId" NUMERIC(20),
	"dataId" NUMERIC(10),
	"convertTime" TIMESTAMP DEFAULT (datetime('now','localtime'))
);

CREATE TABLE ECGOODS_INFO (
	"goodsId" NUMERIC(20),
	"goodsNo" VARCHAR(100),
	"goodsName" VARCHAR(500),
	"goodsPrice" NUMERIC(12,2),
	"goodsPhoto" VARCHAR(1000),
	"goodsStock" NUMERIC(10),
	"goodsSales" NUMERIC(10),
	"goodsLinks" VARCHAR(1000),
	"freight" NUMERIC(12,2),
	"attribute" VARCHAR(4000),
	"siteId" NUMERIC(20),
	"isComplete" NUMERIC(10)
);

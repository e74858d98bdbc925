CREATE TABLE OC_DEVICE (
	"id" INTEGER PRIMARY KEY AUTOINCREMENT,
	"compId" NUMERIC(20),
	"siteId" NUMERIC(20),
	"customerId" NUMERIC(20),
	"addTime" TIMESTAMP,
	"deviceId" VARCHAR(100),
	"eventId" VARCHAR(100),
	"eventName" VARCHAR(200),
	"eventValue" VARCHAR(4000),
	"curVersion" VARCHAR(50)
);

CREATE TABLE DIALOGRECORD_VISITOR (
	"id" INTEGER PRIMARY KEY AUTOINCREMENT,
	"recordId" NUMERIC(20),
	"recId" NUMERIC(20),
	"sender" VARCHAR(200),
	"senderId" NUMERIC(10),
	"senderName" VARCHAR(255),
	"recContent" VARCHAR(4000),
	"content" VARCHAR(4000),
	"recType" NUMERIC(10),
	"addTime" TIMESTAMP,
	"sendTime" TIMESTAMP,
	"msgType" NUMERIC(10),
	"subType" VARCHAR(50),
	"customerId" NUMERIC(20),
	"curCsId" NUMERIC(20),
	"compId" NUMERIC(20),
	"visitorId" VARCHAR(100),
	"localId" NUMERIC(20),
	"localStatus" NUMERIC(10),
	"hisStatus" NUMERIC(10),
	"status" NUMERIC(10)
);

CREATE TABLE MC_HDVISIORINFO (
	"id" INTEGER PRIMARY KEY AUTOINCREMENT,
	"recId" NUMERIC(20),
	"wxId" NUMERIC(10),
	"wxNick" VARCHAR(200),
	"touchTime" TIMESTAMP,
	"dialogStatus" NUMERIC(10),
	"curCusId" NUMERIC(20),
	"diaStartTime" TIMESTAMP,
	"dialogType" VARCHAR(20),
	"diaEndTime" TIMESTAMP,
	"endType" VARCHAR(20),
	"preRecid" NUMERIC(20),
	"compId" NUMERIC(20)
);

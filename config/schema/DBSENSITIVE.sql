CREATE TABLE SENSITIVE_COMMEND (
	"id" NUMERIC(10),
	"compId" NUMERIC(20),
	"recommendSWWords" VARCHAR(4000),
	"recommendSWReply" VARCHAR(4000),
	"usedCount" NUMERIC(10),
	"updateTime" TIMESTAMP
);

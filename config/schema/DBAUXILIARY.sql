CREATE TABLE AUXILIARY_INPUT (
	"recId" NUMERIC(20),
	"localId" VARCHAR(50),
	"addTime" TIMESTAMP,
	"question" VARCHAR(4000),
	"content" VARCHAR(4000)
);

#!/usr/bin/env python3
# Builds the SQLite template files config/<NAME>.dll from config/schema/<NAME>.sql.
# The program copies these templates into its data folder and never creates the tables itself.
import pathlib
import sqlite3

schema = pathlib.Path(__file__).resolve().parent
for sql in sorted(schema.glob('*.sql')):
    target = schema.parent / (sql.stem + '.dll')
    if target.exists():
        target.unlink()
    con = sqlite3.connect(str(target))
    con.executescript(sql.read_text(encoding='utf-8'))
    con.commit()
    con.close()

-- Schema and question data, one statement a line; run by MyDataBase when the database is created.
CREATE TABLE tingli (id INTEGER PRIMARY KEY, cet TEXT, date TEXT, paper TEXT, listtitle TEXT, audio TEXT, question_num TEXT, type TEXT, parse TEXT, an1 TEXT, an2 TEXT, an3 TEXT, an4 TEXT, right TEXT, relate_num TEXT);
CREATE TABLE yuedu (id INTEGER PRIMARY KEY, cet TEXT, date TEXT, paper TEXT, listtitle TEXT, html_num TEXT, question TEXT, question_num TEXT, type TEXT, parse TEXT, an1 TEXT, an2 TEXT, an3 TEXT, an4 TEXT, an5 TEXT, an6 TEXT, an7 TEXT, an8 TEXT, an9 TEXT, an10 TEXT, an11 TEXT, an12 TEXT, an13 TEXT, an14 TEXT, an15 TEXT, an16 TEXT, an17 TEXT, an18 TEXT, an19 TEXT, an20 TEXT, right TEXT, relate_num TEXT);
CREATE TABLE fanyi (cet TEXT, date TEXT, paper TEXT, image TEXT, question TEXT, example_parse TEXT);
CREATE TABLE xiezuo (cet TEXT, date TEXT, paper TEXT, image TEXT, question TEXT, example_parse TEXT);
CREATE TABLE error (id INTEGER, cet TEXT);
CREATE TABLE error_read (id INTEGER, cet TEXT);
CREATE TABLE zuocuo (id INTEGER, cet TEXT);
CREATE TABLE zuocuo_read (id INTEGER, cet TEXT);
CREATE TABLE zuocuo_mokao (id INTEGER, cet TEXT);
CREATE TABLE zuocuo_read_mokao (id INTEGER, cet TEXT);
CREATE TABLE shoucang (id INTEGER, cet TEXT);
CREATE TABLE shoucang_read (id INTEGER, cet TEXT);
CREATE TABLE zuodui (id INTEGER, cet TEXT);
CREATE TABLE zuodui_read (id INTEGER, cet TEXT);
CREATE TABLE zuodui_mokao (id INTEGER, cet TEXT);
CREATE TABLE zuodui_read_mokao (id INTEGER, cet TEXT);

-- App-wide content: languages, descriptors, content levels per language.
-- One statement per line; ContentInstaller builds FEL_Main.db from this file.
CREATE TABLE Languages (LanguageID INTEGER PRIMARY KEY, LanguageCode TEXT, LanguageName TEXT, UpCase TEXT, LowCase TEXT);
CREATE TABLE LanguageDescriptors (AppID INTEGER, DescriptorID INTEGER, LanguageID INTEGER, ParamID1 INTEGER, ParamID2 INTEGER);
CREATE TABLE Alphabet_Levels_Info (language_id INTEGER PRIMARY KEY, available INTEGER);
CREATE TABLE Words_Levels_Info (language_id INTEGER PRIMARY KEY, translation_level INTEGER, audio_level INTEGER);
CREATE TABLE Phrases_Levels_Info (language_id INTEGER PRIMARY KEY, translation_level INTEGER, audio_level INTEGER);
INSERT INTO Languages VALUES (16, 'en', 'English', 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz');
INSERT INTO Languages VALUES (24, 'de', 'Deutsch', 'ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÜ', 'abcdefghijklmnopqrstuvwxyzäöüß');
INSERT INTO Languages VALUES (53, 'es', 'Español', 'ABCDEFGHIJKLMNÑOPQRSTUVWXYZÁÉÍÓÚ', 'abcdefghijklmnñopqrstuvwxyzáéíóú');
INSERT INTO LanguageDescriptors VALUES (2, 1, 16, 2, 2);
INSERT INTO LanguageDescriptors VALUES (2, 1, 24, 2, 2);
INSERT INTO LanguageDescriptors VALUES (2, 1, 53, 2, 2);
INSERT INTO LanguageDescriptors VALUES (3, 1, 16, 2, 2);
INSERT INTO LanguageDescriptors VALUES (3, 1, 24, 2, 2);
INSERT INTO LanguageDescriptors VALUES (3, 1, 53, 2, 2);
INSERT INTO Alphabet_Levels_Info VALUES (24, 1);
INSERT INTO Words_Levels_Info VALUES (16, 2, 2);
INSERT INTO Words_Levels_Info VALUES (24, 2, 2);
INSERT INTO Words_Levels_Info VALUES (53, 2, 2);
INSERT INTO Phrases_Levels_Info VALUES (16, 2, 2);
INSERT INTO Phrases_Levels_Info VALUES (24, 2, 2);
INSERT INTO Phrases_Levels_Info VALUES (53, 2, 2);

-- The phrases in German (language 24).
-- One statement per line; ContentInstaller builds Phrases_24.db from this file.
CREATE TABLE PhraseTranslations (PhraseID INTEGER, LanguageID INTEGER, LanguageTranslation TEXT, Phoneme TEXT DEFAULT '', Prefix TEXT DEFAULT '', Suffix TEXT DEFAULT '', Transliteration TEXT DEFAULT '');
INSERT INTO PhraseTranslations VALUES (1, 24, 'Hallo', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (2, 24, 'Guten Morgen', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (3, 24, 'Guten Abend', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (4, 24, 'Auf Wiedersehen', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (5, 24, 'Danke', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (6, 24, 'Bitte', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (7, 24, 'Wie geht es dir?', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (8, 24, 'Wie heißt du?', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (9, 24, 'Wo ist der Bahnhof?', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (10, 24, 'Wie viel kostet das?', '', '', '', '');

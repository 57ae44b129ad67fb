-- The words in English (language 16).
-- One statement per line; ContentInstaller builds Words_16.db from this file.
CREATE TABLE WordTranslations (WordID INTEGER, LanguageID INTEGER, LanguageTranslation TEXT, PosID INTEGER DEFAULT 0, GenderID INTEGER DEFAULT 0, NumberID INTEGER DEFAULT 0, Phoneme TEXT, Prefix TEXT DEFAULT '', Suffix TEXT DEFAULT '', Transliteration TEXT DEFAULT '');
INSERT INTO WordTranslations VALUES (1, 16, 'dog', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (2, 16, 'cat', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (3, 16, 'bird', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (4, 16, 'fish', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (5, 16, 'horse', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (6, 16, 'rabbit', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (7, 16, 'cow', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (8, 16, 'pig', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (9, 16, 'sheep', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (10, 16, 'goat', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (11, 16, 'chicken', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (12, 16, 'duck', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (13, 16, 'apple', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (14, 16, 'banana', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (15, 16, 'orange', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (16, 16, 'pear', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (17, 16, 'grape', 1, 0, 1, '', '', '', '');
INSERT INTO WordTranslations VALUES (18, 16, 'lemon', 1, 0, 1, '', '', '', '');

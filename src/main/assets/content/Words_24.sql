-- The words in German (language 24), with article (Prefix) and gender.
-- One statement per line; ContentInstaller builds Words_24.db from this file.
CREATE TABLE WordTranslations (WordID INTEGER, LanguageID INTEGER, LanguageTranslation TEXT, PosID INTEGER DEFAULT 0, GenderID INTEGER DEFAULT 0, NumberID INTEGER DEFAULT 0, Phoneme TEXT, Prefix TEXT DEFAULT '', Suffix TEXT DEFAULT '', Transliteration TEXT DEFAULT '');
INSERT INTO WordTranslations VALUES (1, 24, 'Hund', 1, 1, 1, 'hʊnt', 'der', '', '');
INSERT INTO WordTranslations VALUES (2, 24, 'Katze', 1, 2, 1, 'ˈkat͡sə', 'die', '', '');
INSERT INTO WordTranslations VALUES (3, 24, 'Vogel', 1, 1, 1, 'ˈfoːɡl̩', 'der', '', '');
INSERT INTO WordTranslations VALUES (4, 24, 'Fisch', 1, 1, 1, 'fɪʃ', 'der', '', '');
INSERT INTO WordTranslations VALUES (5, 24, 'Pferd', 1, 3, 1, 'p͡feːɐ̯t', 'das', '', '');
INSERT INTO WordTranslations VALUES (6, 24, 'Kaninchen', 1, 3, 1, 'kaˈniːnçən', 'das', '', '');
INSERT INTO WordTranslations VALUES (7, 24, 'Kuh', 1, 2, 1, 'kuː', 'die', '', '');
INSERT INTO WordTranslations VALUES (8, 24, 'Schwein', 1, 3, 1, 'ʃvaɪ̯n', 'das', '', '');
INSERT INTO WordTranslations VALUES (9, 24, 'Schaf', 1, 3, 1, 'ʃaːf', 'das', '', '');
INSERT INTO WordTranslations VALUES (10, 24, 'Ziege', 1, 2, 1, 'ˈt͡siːɡə', 'die', '', '');
INSERT INTO WordTranslations VALUES (11, 24, 'Huhn', 1, 3, 1, 'huːn', 'das', '', '');
INSERT INTO WordTranslations VALUES (12, 24, 'Ente', 1, 2, 1, 'ˈɛntə', 'die', '', '');
INSERT INTO WordTranslations VALUES (13, 24, 'Apfel', 1, 1, 1, 'ˈap͡fl̩', 'der', '', '');
INSERT INTO WordTranslations VALUES (14, 24, 'Banane', 1, 2, 1, 'baˈnaːnə', 'die', '', '');
INSERT INTO WordTranslations VALUES (15, 24, 'Orange', 1, 2, 1, 'oˈʁãːʒə', 'die', '', '');
INSERT INTO WordTranslations VALUES (16, 24, 'Birne', 1, 2, 1, 'ˈbɪʁnə', 'die', '', '');
INSERT INTO WordTranslations VALUES (17, 24, 'Traube', 1, 2, 1, 'ˈtʁaʊ̯bə', 'die', '', '');
INSERT INTO WordTranslations VALUES (18, 24, 'Zitrone', 1, 2, 1, 't͡siˈtʁoːnə', 'die', '', '');

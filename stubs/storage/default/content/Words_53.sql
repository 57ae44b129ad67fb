-- The words in Spanish (language 53), with article (Prefix) and gender: a course whose content is not shipped.
-- One statement per line; the app downloads it from Storage (content/Words_53.sql) and builds Words_53.db from it.
CREATE TABLE WordTranslations (WordID INTEGER, LanguageID INTEGER, LanguageTranslation TEXT, PosID INTEGER DEFAULT 0, GenderID INTEGER DEFAULT 0, NumberID INTEGER DEFAULT 0, Phoneme TEXT, Prefix TEXT DEFAULT '', Suffix TEXT DEFAULT '', Transliteration TEXT DEFAULT '');
INSERT INTO WordTranslations VALUES (1, 53, 'perro', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (2, 53, 'gato', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (3, 53, 'pájaro', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (4, 53, 'pez', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (5, 53, 'caballo', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (6, 53, 'conejo', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (7, 53, 'vaca', 1, 2, 1, '', 'la', '', '');
INSERT INTO WordTranslations VALUES (8, 53, 'cerdo', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (9, 53, 'oveja', 1, 2, 1, '', 'la', '', '');
INSERT INTO WordTranslations VALUES (10, 53, 'cabra', 1, 2, 1, '', 'la', '', '');
INSERT INTO WordTranslations VALUES (11, 53, 'pollo', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (12, 53, 'pato', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (13, 53, 'manzana', 1, 2, 1, '', 'la', '', '');
INSERT INTO WordTranslations VALUES (14, 53, 'plátano', 1, 1, 1, '', 'el', '', '');
INSERT INTO WordTranslations VALUES (15, 53, 'naranja', 1, 2, 1, '', 'la', '', '');
INSERT INTO WordTranslations VALUES (16, 53, 'pera', 1, 2, 1, '', 'la', '', '');
INSERT INTO WordTranslations VALUES (17, 53, 'uva', 1, 2, 1, '', 'la', '', '');
INSERT INTO WordTranslations VALUES (18, 53, 'limón', 1, 1, 1, '', 'el', '', '');

-- Sample rows for the content server stand-in; stubs/cdn/build-content.sh loads them into a
-- database made from src/main/sql/schema.sql. Each file a row names lies under content/.
INSERT INTO AppDetails VALUES ('Neuroanatomy Atlas',
    'A sample atlas of the nervous system: photos with labels, videos and applied aspects.',
    'atlas.allaccess', 'https://cdn.example/DigitalAtlas', 'sample-public-key');

INSERT INTO CategoryTable VALUES (1, 'Spinal Cord', 'Spinal Cord',
    'The spinal cord carries signals between the brain and the body.', 'atlas.chapter1',
    'Spinal Cord Preview', 'Spinal Cord Preview.png');
INSERT INTO CategoryTable VALUES (2, 'Brain Stem', 'Brain Stem',
    'The brain stem joins the brain to the spinal cord.', 'atlas.chapter2',
    'Brain Stem Preview', 'Brain Stem Preview.png');

INSERT INTO photoTable VALUES (1, 1, 'Cross Section.png', 'Cross section');
INSERT INTO photoTable VALUES (2, 1, 'Lumbar Cord.png', 'Lumbar cord');
INSERT INTO photoTable VALUES (3, 2, 'Medulla.png', 'Medulla');

INSERT INTO VideoTable VALUES (1, 1, 'Dorsal Horn.png', 'Dorsal Horn.mp4', 'Dorsal horn');
INSERT INTO VideoTable VALUES (2, 2, 'Pons.png', 'Pons.mp4', 'Pons');

INSERT INTO AppliedAspectVideoTable VALUES (1, 1, 'Reflex Arc.png', 'Reflex arc');
INSERT INTO AppliedAspectVideoTable VALUES (2, 2, 'Stroke.png', 'Stroke');

INSERT INTO LabelTable VALUES (1, 1, 1, 61, 'Grey matter', 'Nerve cell bodies in the shape of a butterfly.');
INSERT INTO LabelTable VALUES (2, 1, 1, 200, 'White matter', 'Bundles of nerve fibres around the grey matter.');
INSERT INTO LabelTable VALUES (3, 2, 1, 61, 'Lumbar enlargement', 'Nerve cells for the legs.');
INSERT INTO LabelTable VALUES (4, 1, 2, 61, 'Pyramid', 'Motor fibres on their way to the spinal cord.');

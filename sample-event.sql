INSERT INTO event VALUES (1, 'Sample', '2027-03-10', '2027-03-11');
INSERT INTO speaker VALUES (1, 1, 'Ada Park'), (2, 1, 'Ben Ortiz');
INSERT INTO track VALUES (1, 1, 'Mobile'), (2, 1, 'Web'), (3, 1, 'Data');
INSERT INTO tag VALUES (1, 1, 'Beginner'), (2, 1, 'Advanced');
INSERT INTO activity (oid, event_oid, activity_name, activity_description, start_datetime, speaker_oid, track_oid, tag_oid) VALUES
	(1, 1, 'Early registration', 'Badges', '2027-03-09 17:00:00', NULL, NULL, NULL),
	(2, 1, 'Opening keynote', 'Welcome', '2027-03-10 09:00:00', 1, 1, 1),
	(3, 1, 'CSS grids', 'Page layout', '2027-03-10 10:30:00', 2, 2, 1),
	(4, 1, 'Android layouts', 'Screens', '2027-03-10 10:30:00', 2, 1, 2),
	(5, 1, 'Streaming data', 'After the keynote', '2027-03-11 09:00:00', 1, 3, 2),
	(6, 1, 'Closing panel', 'Questions', '2027-03-11 16:00:00', 1, 2, 1),
	(7, 1, 'Hackathon', 'Extra day', '2027-03-12 10:00:00', NULL, 3, NULL);

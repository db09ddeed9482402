INSERT INTO table_groups (id, name) VALUES (1, 'bar'), (2, 'Zona');
INSERT INTO tables (name, table_group_id, opened, price) VALUES
    ('Sto 2', 2, 1, 10.50), ('Sank', 1, 1, 3.25), ('Sto 1', 2, 0, 5), ('Terasa', 9, 1, 1), ('Prazan', 1, 1, 0);

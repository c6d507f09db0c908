CREATE DATABASE IF NOT EXISTS tbs DEFAULT CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS tbs.numerical (
    numerical BIGINT NOT NULL,
    interval_group INT NOT NULL,
    interval_type INT NOT NULL,
    used TINYINT NOT NULL DEFAULT 0,
    PRIMARY KEY (interval_group, interval_type, numerical)
) ENGINE=InnoDB;

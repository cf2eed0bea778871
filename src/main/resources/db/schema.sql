-- 手机号码格式：按国家地区的位数和起始号段
CREATE TABLE t_cts_telephoneformat (
    fcountryid BIGINT NOT NULL,
    fdigit VARCHAR(100),
    fsegment VARCHAR(2000),
    fischeck CHAR(1) DEFAULT '1'
);

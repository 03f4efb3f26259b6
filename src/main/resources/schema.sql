create table if not exists zjs_baidu_superma (
    city varchar(50),
    smx numeric,
    smy numeric,
    bd_mx numeric,
    bd_my numeric
);
create table if not exists smdtv_3552 (
    smx numeric,
    smy numeric
);

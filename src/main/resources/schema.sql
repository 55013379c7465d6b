-- One table per Auto* model; read by MyBatis Generator through H2 (MySQL mode) and applied to MariaDB at start.

CREATE TABLE IF NOT EXISTS isv (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS company (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    phone VARCHAR(32),
    contact_name VARCHAR(64),
    contact_phone VARCHAR(32),
    contact_email VARCHAR(128),
    contact_sex TINYINT,
    category VARCHAR(64),
    province VARCHAR(32),
    city VARCHAR(32),
    district VARCHAR(32),
    address VARCHAR(255),
    system_level TINYINT,
    sequence_num VARCHAR(32),
    open_merchant_num VARCHAR(64),
    agg_merchant_num VARCHAR(64),
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS agent (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    isv_id BIGINT,
    agent_id BIGINT,
    company_id BIGINT,
    service_rate DECIMAL(10,4),
    status TINYINT,
    audit_notes VARCHAR(255),
    audit_time DATETIME,
    creator BIGINT,
    is_deleted TINYINT DEFAULT 0,
    is_disabled TINYINT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS agent_service_fee_log (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    agent_id BIGINT,
    service_fee DECIMAL(10,4),
    effective_time DATETIME,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    isv_id BIGINT,
    agent_id BIGINT,
    sub_agent_id BIGINT,
    company_id BIGINT,
    creator BIGINT,
    is_deleted TINYINT DEFAULT 0,
    is_disabled TINYINT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS merchant_setting (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    merchant_id BIGINT,
    `group` VARCHAR(64),
    `key` VARCHAR(64),
    `value` VARCHAR(1024),
    regular_rule VARCHAR(255),
    note VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS store (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT,
    merchant_id BIGINT,
    creator BIGINT,
    is_deleted TINYINT DEFAULT 0,
    is_disabled TINYINT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS staff (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT,
    platform TINYINT,
    username VARCHAR(64),
    password VARCHAR(64),
    name VARCHAR(64),
    sex TINYINT,
    phone VARCHAR(32),
    staff_num VARCHAR(32),
    is_admin TINYINT,
    is_deleted TINYINT DEFAULT 0,
    is_disabled TINYINT DEFAULT 0,
    is_need_edit_password TINYINT,
    creator BIGINT,
    create_time DATETIME,
    update_time DATETIME
);

-- role and menu are also read as AutoMageRole and AutoMageMenu
CREATE TABLE IF NOT EXISTS role (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    desc_name VARCHAR(128),
    is_admin TINYINT DEFAULT 0,
    is_deleted TINYINT DEFAULT 0,
    company_id BIGINT,
    system_level TINYINT
);

CREATE TABLE IF NOT EXISTS staff_has_role (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    staff_id BIGINT,
    role_id BIGINT
);

CREATE TABLE IF NOT EXISTS terminal (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS open_application (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    appid VARCHAR(64),
    secret VARCHAR(64),
    company_id BIGINT,
    creator BIGINT,
    type TINYINT,
    is_deleted TINYINT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS qrcode_batch (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    batch_num VARCHAR(32),
    count INT,
    end_count INT,
    exec_status TINYINT DEFAULT 0,
    is_deleted TINYINT DEFAULT 0,
    creator BIGINT,
    create_time DATETIME,
    end_time DATETIME
);

-- a single QR code is active when added; batch codes are inserted with is_activated 0
CREATE TABLE IF NOT EXISTS qrcode (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(64),
    name VARCHAR(64),
    store_id BIGINT,
    staff_id BIGINT,
    merchant_id BIGINT,
    amount DECIMAL(16,2),
    creator BIGINT,
    is_activated TINYINT DEFAULT 1,
    is_disabled TINYINT DEFAULT 0,
    is_deleted TINYINT DEFAULT 0,
    qrcode_batch_id BIGINT,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS factory_device (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    factory VARCHAR(64),
    model VARCHAR(64),
    type VARCHAR(64),
    support_dock_mode VARCHAR(32)
);

CREATE TABLE IF NOT EXISTS device (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    number VARCHAR(64),
    merchant_id BIGINT,
    store_id BIGINT,
    factory_device_id BIGINT,
    dock_mode TINYINT,
    parameter VARCHAR(1024),
    is_disabled TINYINT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS device_has_qrcode (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    device_id BIGINT,
    qrcode_id BIGINT,
    is_binded TINYINT,
    is_disabled TINYINT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS audio (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    number VARCHAR(64),
    merchant_id BIGINT,
    store_id BIGINT,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS audio_has_qrcode (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    audio_id BIGINT,
    qrcode_id BIGINT,
    is_disabled TINYINT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS order_pay (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    isv_id BIGINT,
    agent_id BIGINT,
    sub_agent_id BIGINT,
    merchant_id BIGINT,
    store_id BIGINT,
    staff_id BIGINT,
    qrcode_id BIGINT,
    order_number VARCHAR(64),
    index_order_number VARCHAR(8),
    trade_number VARCHAR(64),
    index_trade_number VARCHAR(8),
    amount DECIMAL(16,2),
    discount DECIMAL(16,2),
    user_amount DECIMAL(16,2),
    merchant_amount DECIMAL(16,2),
    service_charge DECIMAL(16,4),
    pay_type TINYINT,
    pay_entry TINYINT,
    pay_terminal TINYINT,
    pay_status TINYINT,
    refund_status TINYINT DEFAULT 0,
    request_status TINYINT,
    pay_channel_name VARCHAR(64),
    note VARCHAR(255),
    body LONGTEXT,
    detail LONGTEXT,
    attach LONGTEXT,
    error_message LONGTEXT,
    is_reconciled TINYINT DEFAULT 0,
    reconcile_time DATETIME,
    end_time DATETIME,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS order_pay_third (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    appid VARCHAR(64),
    order_pay_id BIGINT,
    out_order_num VARCHAR(64),
    callback_url VARCHAR(512),
    create_time DATETIME,
    update_time DATETIME,
    UNIQUE (appid, out_order_num)
);

CREATE TABLE IF NOT EXISTS order_refund (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    order_id BIGINT,
    isv_id BIGINT,
    agent_id BIGINT,
    sub_agent_id BIGINT,
    merchant_id BIGINT,
    store_id BIGINT,
    staff_id BIGINT,
    refund_number VARCHAR(64),
    index_refund_number VARCHAR(8),
    trade_refund_number VARCHAR(64),
    index_trade_refund_number VARCHAR(8),
    amount DECIMAL(16,2),
    discount DECIMAL(16,2),
    user_amount DECIMAL(16,2),
    merchant_amount DECIMAL(16,2),
    service_charge DECIMAL(16,4),
    status TINYINT,
    request_status TINYINT,
    refund_terminal TINYINT,
    pay_channel_name VARCHAR(64),
    error_message VARCHAR(2048),
    is_reconciled TINYINT DEFAULT 0,
    reconcile_time DATETIME,
    end_time DATETIME,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS order_refund_third (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    appid VARCHAR(64),
    order_pay_third_id BIGINT,
    order_rerfund_id BIGINT,
    out_refund_num VARCHAR(64),
    create_time DATETIME,
    update_time DATETIME,
    UNIQUE (appid, out_refund_num)
);

-- the bill import upserts on (order_number, type)
CREATE TABLE IF NOT EXISTS order_bill (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    out_merchant_num VARCHAR(64),
    order_number VARCHAR(64),
    trade_number VARCHAR(64),
    type VARCHAR(16),
    amount DECIMAL(16,2),
    merchant_amount DECIMAL(16,2),
    service_charge DECIMAL(16,4),
    pay_channel_name VARCHAR(64),
    isv_service_rate DECIMAL(10,4),
    agent_service_rate DECIMAL(10,4),
    sub_agent_service_rate DECIMAL(10,4),
    isv_commission_earnings DECIMAL(16,4),
    isv_commission_divided DECIMAL(16,4),
    agent_commission_earnings DECIMAL(16,4),
    agent_commission_divided DECIMAL(16,4),
    sub_agent_commission_earnings DECIMAL(16,4),
    status TINYINT DEFAULT 0,
    end_time DATETIME,
    bill_date DATETIME,
    create_time DATETIME,
    update_time DATETIME,
    UNIQUE (order_number, type)
);

CREATE TABLE IF NOT EXISTS order_bill_file (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    company_id BIGINT,
    bill_date DATETIME,
    url VARCHAR(512),
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS settlement_log (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    settlement_date DATETIME,
    is_reconciled TINYINT DEFAULT 0,
    is_commission_calculation TINYINT DEFAULT 0,
    create_time DATETIME,
    update_time DATETIME
);

CREATE TABLE IF NOT EXISTS component (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    code VARCHAR(128),
    constant_privilege_module_id BIGINT,
    constant_privilege_operation_id BIGINT,
    is_route TINYINT
);

CREATE TABLE IF NOT EXISTS interface (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    url VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS field (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    code VARCHAR(128),
    interface_id BIGINT,
    constant_privilege_module_id BIGINT,
    constant_privilege_term_id BIGINT,
    is_system TINYINT
);

CREATE TABLE IF NOT EXISTS component_has_interface (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    component_id BIGINT,
    interface_id BIGINT
);

CREATE TABLE IF NOT EXISTS terminal_has_component (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    terminal_id BIGINT,
    component_id BIGINT
);

CREATE TABLE IF NOT EXISTS role_has_component (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    role_id BIGINT,
    component_id BIGINT
);

CREATE TABLE IF NOT EXISTS interface_in_role_has_field (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    role_id BIGINT,
    component_id BIGINT,
    interface_id BIGINT,
    field_id BIGINT,
    is_hidden TINYINT,
    is_readonly TINYINT,
    is_searchable TINYINT
);

CREATE TABLE IF NOT EXISTS interface_in_role_has_view_range (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    role_id BIGINT,
    component_id BIGINT,
    interface_id BIGINT,
    view_range_id BIGINT
);

CREATE TABLE IF NOT EXISTS menu (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    p_id BIGINT,
    name VARCHAR(64),
    code VARCHAR(128),
    terminal_id BIGINT,
    role_id BIGINT,
    sort INT
);

CREATE TABLE IF NOT EXISTS menu_has_component (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    menu_id BIGINT,
    component_id BIGINT
);

CREATE TABLE IF NOT EXISTS constant_privilege_module (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    code VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS constant_privilege_operation (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    code VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS constant_privilege_term (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    code VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS view_range (
    id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    level TINYINT,
    name VARCHAR(64)
);

-- Esquema y datos de conev2 (Oracle); el sustituto de stubs/ lo ejecuta al iniciar.
CREATE TABLE tfolders (
    fold_fold  NUMBER(10) PRIMARY KEY,
    fold_etiq  VARCHAR2(100) NOT NULL,
    fold_pred  NUMBER(10),
    fold_icon  VARCHAR2(60)
);

CREATE TABLE tcasosuso (
    caso_caso      NUMBER(10) PRIMARY KEY,
    caso_nombre    VARCHAR2(60) NOT NULL,
    caso_etiq      VARCHAR2(100) NOT NULL,
    caso_fold      NUMBER(10),
    caso_modu      NUMBER(10),
    caso_orden     NUMBER(10),
    caso_paqweb    VARCHAR2(100),
    caso_xhtml     VARCHAR2(100) DEFAULT 'X' NOT NULL,
    caso_clase     VARCHAR2(200),
    caso_metodo    VARCHAR2(100),
    caso_icono     VARCHAR2(60) DEFAULT 'X' NOT NULL,
    caso_jslocal   VARCHAR2(400),
    caso_update    VARCHAR2(200),
    caso_ajax      NUMBER(1) DEFAULT 1,
    caso_directo   NUMBER(1) DEFAULT 0,
    caso_ejepopup  NUMBER(1) DEFAULT 0,
    caso_tipo      NUMBER(2) DEFAULT 1,
    caso_auditar   NUMBER(1) DEFAULT 0
);

CREATE TABLE tcasuso_fluexten (
    cflu_caso   NUMBER(10) NOT NULL,
    cflu_fluex  NUMBER(10) NOT NULL,
    cflu_orden  NUMBER(10)
);

CREATE TABLE troles_casuso (
    roca_rol   NUMBER(10) NOT NULL,
    roca_caso  NUMBER(10) NOT NULL
);

CREATE TABLE tusuarios_roles (
    usro_usua  VARCHAR2(30) NOT NULL,
    usro_rol   NUMBER(10) NOT NULL
);

CREATE TABLE tarchivos (
    arch_arch       NUMBER(10) PRIMARY KEY,
    arch_nombre     VARCHAR2(100) NOT NULL,
    arch_ruta       VARCHAR2(400),
    arch_extension  VARCHAR2(20),
    arch_content    VARCHAR2(100),
    arch_fecha      DATE DEFAULT SYSDATE,
    arch_tipo       NUMBER(10),
    arch_idpadre    NUMBER(10)
);

CREATE SEQUENCE sarchivos START WITH 1;

CREATE TABLE terrores (
    erro_erro     VARCHAR2(100) NOT NULL,
    erro_descrip  VARCHAR2(400) NOT NULL
);

-- el usuario de ejemplo y su rol
INSERT INTO tusuarios_roles VALUES ('demo', 1);

-- carpetas: Sistema > Documentos; Reservado no tiene casos del usuario
INSERT INTO tfolders VALUES (1, 'Sistema', NULL, 'ui-icon-folder-collapsed');
INSERT INTO tfolders VALUES (2, 'Documentos', 1, 'ui-icon-folder-open');
INSERT INTO tfolders VALUES (3, 'Reservado', NULL, 'ui-icon-locked');

-- el módulo de ejemplo (10), sus acciones (11-14) y un caso de otro rol (20)
INSERT INTO tcasosuso (caso_caso, caso_nombre, caso_etiq, caso_fold, caso_modu, caso_orden, caso_paqweb, caso_xhtml, caso_clase, caso_metodo, caso_icono, caso_directo, caso_tipo)
VALUES (10, 'documentos', 'Archivos', 2, 1, 1, 'ejemplo', 'documentos.xhtml', 'documentos', 'inicia()', 'ui-icon-document', 1, 1);
INSERT INTO tcasosuso (caso_caso, caso_nombre, caso_etiq, caso_fold, caso_modu, caso_orden, caso_paqweb, caso_xhtml, caso_clase, caso_metodo, caso_icono, caso_tipo)
VALUES (11, 'guardar', 'Guardar', 2, 1, 2, 'ejemplo', 'X', 'documentos', 'guardar()', 'ui-icon-disk', 1);
INSERT INTO tcasosuso (caso_caso, caso_nombre, caso_etiq, caso_fold, caso_modu, caso_orden, caso_paqweb, caso_xhtml, caso_clase, caso_metodo, caso_icono, caso_tipo)
VALUES (12, 'borraDisco', 'Borrar del disco', 2, 1, 3, 'ejemplo', 'X', 'documentos', 'borraDisco()', 'ui-icon-trash', 1);
INSERT INTO tcasosuso (caso_caso, caso_nombre, caso_etiq, caso_fold, caso_modu, caso_orden, caso_paqweb, caso_xhtml, caso_icono)
VALUES (13, 'regresar', 'Regresar', 2, 1, 4, 'ejemplo', 'documentos.xhtml', 'ui-icon-arrowreturnthick-1-w');
INSERT INTO tcasosuso (caso_caso, caso_nombre, caso_etiq, caso_fold, caso_modu, caso_orden, caso_paqweb, caso_xhtml, caso_clase, caso_metodo, caso_icono, caso_ejepopup, caso_tipo)
VALUES (14, 'actualizar', 'Actualizar', 2, 1, 5, 'ejemplo', 'X', 'peldanix.ejemplo.documentosDAL', 'actualiza()', 'ui-icon-refresh', 1, 2);
INSERT INTO tcasosuso (caso_caso, caso_nombre, caso_etiq, caso_fold, caso_modu, caso_orden, caso_paqweb, caso_xhtml, caso_icono, caso_directo)
VALUES (20, 'reservado', 'Reservado', 3, 2, 1, 'ejemplo', 'documentos.xhtml', 'X', 1);

INSERT INTO troles_casuso VALUES (1, 10);
INSERT INTO troles_casuso VALUES (1, 11);
INSERT INTO troles_casuso VALUES (1, 12);
INSERT INTO troles_casuso VALUES (1, 13);
INSERT INTO troles_casuso VALUES (1, 14);
INSERT INTO troles_casuso VALUES (2, 20);

-- la barra de cada caso del módulo: Guardar, Borrar del disco, Regresar, Actualizar
INSERT INTO tcasuso_fluexten VALUES (10, 11, 1);
INSERT INTO tcasuso_fluexten VALUES (10, 12, 2);
INSERT INTO tcasuso_fluexten VALUES (10, 13, 3);
INSERT INTO tcasuso_fluexten VALUES (10, 14, 4);
INSERT INTO tcasuso_fluexten VALUES (11, 11, 1);
INSERT INTO tcasuso_fluexten VALUES (11, 12, 2);
INSERT INTO tcasuso_fluexten VALUES (11, 13, 3);
INSERT INTO tcasuso_fluexten VALUES (11, 14, 4);
INSERT INTO tcasuso_fluexten VALUES (12, 11, 1);
INSERT INTO tcasuso_fluexten VALUES (12, 12, 2);
INSERT INTO tcasuso_fluexten VALUES (12, 13, 3);
INSERT INTO tcasuso_fluexten VALUES (12, 14, 4);
INSERT INTO tcasuso_fluexten VALUES (13, 11, 1);
INSERT INTO tcasuso_fluexten VALUES (13, 12, 2);
INSERT INTO tcasuso_fluexten VALUES (13, 13, 3);
INSERT INTO tcasuso_fluexten VALUES (13, 14, 4);

-- textos para el usuario: el código de Oracle y el texto del sustituto
INSERT INTO terrores VALUES ('ORA-12899', 'El nombre del archivo es demasiado largo');
INSERT INTO terrores VALUES ('right truncation', 'El nombre del archivo es demasiado largo');
INSERT INTO terrores VALUES ('ORA-00001', 'El archivo ya está registrado');
INSERT INTO terrores VALUES ('unique constraint', 'El archivo ya está registrado');

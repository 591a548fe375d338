-- The repository database: the tables and columns that the analyses and reports read, as they read them.
-- Applied once, when a repository database is first opened. The tables live in the database's default
-- schema (dbo). The keys of the super-tables (projects, files, metadata, referables, modifiers, expressions,
-- javastatements) are identities; a subtype row (structures, functions, variables, packages, binaryelements
-- of referables; referrences, javaannotations and the other expression tables of expressions; blocks and the
-- other statement tables of javastatements) takes the id of its super-table row.
-- Kind columns hold the ordinals of the com.ez.java.compiler.mem enums; files.kind holds a FileType id.

-- one row a project of the platform
create table projects (
	id int identity(1,1) not null primary key,
	name nvarchar(1000),
	sid nvarchar(1000),
	type int,
	path nvarchar(4000)
);

-- source files; fname without extension, fullfname with it, path project-relative ending in "/"
create table files (
	fileid int identity(1,1) not null primary key,
	fname nvarchar(1000),
	fullfname nvarchar(1000),
	path nvarchar(4000),
	kind int,
	projectid int,
	generated int
);

create table metadata (
	metadataid int identity(1,1) not null primary key,
	fileid int,
	startline int,
	endline int,
	startcolumn int,
	endcolumn int
);

create table comments (
	fileid int,
	metadataid int,
	comment nvarchar(MAX)
);

create table referables (
	referableid int identity(1,1) not null primary key,
	referablekind int,
	fileid int
);

-- qname '@' is the default package
create table packages (
	referableid int not null primary key,
	qname nvarchar(1000)
);

-- scopeid is a files.fileid (scopekind FILE) or a javastatements.statementid (scopekind BLOCK)
create table structures (
	referableid int not null primary key,
	sname nvarchar(1000),
	packageid int,
	metadataid int,
	modifiersid int,
	scopeid int,
	scopekind int,
	outerid int,
	islocal bit
);

create table functions (
	referableid int not null primary key,
	functionkind int,
	metadataid int,
	modifiersid int,
	fname nvarchar(1000),
	returneddimension int,
	bodyid int,
	valueid int,
	typeid int,
	structureid int
);

create table variables (
	referableid int not null primary key,
	variablekind int,
	metadataid int,
	modifiersid int,
	typeid int,
	vname nvarchar(1000),
	isvararg bit,
	initializerid int
);

create table fields (
	variableid int,
	structureid int
);

create table formalparameters (
	functionid int not null,
	variableid int,
	sequence int not null,
	primary key (functionid, sequence)
);

create table modifiers (
	modifiersid int identity(1,1) not null primary key,
	accesskind int,
	abstract bit,
	static bit,
	final bit,
	synchronized bit,
	native bit,
	transient bit,
	volatile bit,
	strictfp bit,
	fileid int
);

create table modjavaannotations (
	modifiersid int,
	annotationid int
);

create table binaryelements (
	referableid int not null primary key,
	qname nvarchar(1000),
	isPrimitive bit
);

create table extensions (
	structureid int,
	typeid int
);

create table implementations (
	structureid int,
	typeid int
);

-- a reference is an expression: referenceid is an expressions.expressionid
create table referrences (
	referenceid int not null primary key,
	receiverid int,
	context int,
	dimension int,
	isclass bit,
	isqualifiedthis bit,
	scopeid int,
	scopekind int,
	line int,
	referableid int,
	packageid int,
	structureid int,
	fileid int,
	refQname nvarchar(1000)
);

-- sequence starts at 1
create table refnames (
	referenceid int not null,
	sequence int not null,
	sname nvarchar(1000),
	primary key (referenceid, sequence)
);

-- sequence starts at 1
create table refarguments (
	referenceid int not null,
	argumentid int,
	sequence int not null,
	primary key (referenceid, sequence)
);

create table reftypearguments (
	referenceid int,
	typeid int
);

create table expressions (
	expressionid int identity(1,1) not null primary key,
	expressionkind int,
	parenthesized bit,
	metadataid int,
	fileid int
);

create table javaannotations (
	expressionid int not null primary key,
	annotationkind int,
	metadataid int,
	typeid int
);

create table elementvalues (
	annotationid int,
	elementid int,
	valueid int
);

-- literal is the source text, quotes included
create table literalexpressions (
	expressionid int not null primary key,
	typeid int,
	literal nvarchar(MAX)
);

create table allocationexpressions (
	expressionid int not null primary key,
	receiverid int,
	referenceid int,
	initializerid int,
	dimension int
);

create table arrayaccessexpressions (
	expressionid int not null primary key,
	receiverid int,
	dimexpressionid int
);

create table arrayvariableinitializers (
	arrayinitializerid int,
	initializerid int,
	sequence int
);

create table binaryexpressions (
	expressionid int not null primary key,
	leftid int,
	rightid int,
	operator int
);

create table unaryexpressions (
	expressionid int not null primary key,
	theexpressionid int,
	operator int
);

create table castexpressions (
	expressionid int not null primary key,
	theexpressionid int,
	typeid int
);

create table condexpressions (
	expressionid int not null primary key,
	conditionid int,
	trueid int,
	falseid int
);

create table iofexpressions (
	expressionid int not null primary key,
	theexpressionid int,
	typeid int
);

create table javastatements (
	statementid int identity(1,1) not null primary key,
	statementkind int,
	fileid int
);

create table blocks (
	statementid int not null primary key,
	blockkind int,
	switchlabelid int,
	scopeid int,
	scopekind int
);

create table localstatements (
	blockid int,
	statementid int
);

create table localvariables (
	blockid int,
	variableid int
);

create table localstructures (
	blockid int,
	structureid int
);

create table expressionstatements (
	statementid int not null primary key,
	expressionid int
);

create table ifstatements (
	statementid int not null primary key,
	expressionid int,
	thenid int,
	elseid int
);

create table forstatements (
	statementid int not null primary key,
	expressionid int,
	thestatementid int
);

create table initvariables (
	statementid int,
	variableid int
);

create table initexpressions (
	statementid int,
	initid int
);

create table updateexpressions (
	statementid int,
	updateid int
);

-- both do and while statements
create table dowhilestatements (
	statementid int not null primary key,
	expressionid int,
	thestatementid int
);

create table trystatements (
	statementid int not null primary key,
	tryblock int,
	finallyblock int
);

create table catchblocks (
	statementid int,
	blockid int
);

create table switchstatements (
	statementid int not null primary key,
	expressionid int
);

create table caseblocks (
	statementid int,
	caseblockid int
);

-- both return and throw statements
create table returnedorthrown (
	statementid int not null primary key,
	expressionid int
);

create table assertstatements (
	statementid int not null primary key,
	expression1 int,
	expression2 int
);

create table labeledstatements (
	statementid int not null primary key,
	labeledstatementid int
);

create table synchronizedstatements (
	statementid int not null primary key,
	expressionid int,
	blockid int
);

-- scratch rows of the metrics and imports computations; the meaning of the columns depends on the writer
create table metrics_temp (
	metrics_int int,
	min_int int,
	max_int int
);

/*
 * Turns one JDT CompilationUnit into rows of a relational repository, using Repository's
 * referable, insert and exec calls. The work runs in two passes. declare walks the tree and gives
 * each declaration a referable id, filling the caller's declared and types maps. write runs later,
 * once those maps hold every unit, and walks types, members, statements and expressions
 * recursively, resolving each name through the two maps. While writing, the fields packageId,
 * structure, scopeKind, scopeId and block hold the current context; type, method and statement
 * save and restore them around nested code. The identity maps nodes, written and blocks tie tree
 * nodes to their row ids, so a node reached both by the statement walk and by body's fallback
 * visitor is written once.
 */
package com.ez.java.compiler.compiler.manager;

import com.ez.java.compiler.mem.EZJAnnotationKind;
import com.ez.java.compiler.mem.EZJBlockKind;
import com.ez.java.compiler.mem.EZJExpressionKind;
import com.ez.java.compiler.mem.EZJModifiers;
import com.ez.java.compiler.mem.EZJReferableKind;
import com.ez.java.compiler.mem.EZJReferenceContext;
import com.ez.java.compiler.mem.EZJScopeKind;
import com.ez.java.compiler.mem.EZJStatementKind;
import com.ez.java.compiler.mem.EZJVariableKind;

import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.eclipse.jdt.core.dom.*;

/**
 * Writes the rows of one parsed compilation unit: first its declarations get their referable ids
 * ({@link #declare}), then, once every unit of the session is declared, its declarations, positions,
 * comments, annotations, statements and expressions are written ({@link #write}).
 */
class UnitWriter {

	/**
	 * The placeholders of each statement are bound by position in repo.exec or repo.insert, so
	 * every call's argument order must follow the column order written here.
	 */
	private static final String STRUCTURE = "INSERT INTO structures (referableid, sname, packageid, metadataid, modifiersid, scopeid, scopekind, outerid, islocal) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
	private static final String FUNCTION = "INSERT INTO functions (referableid, functionkind, metadataid, modifiersid, fname, returneddimension, typeid, structureid) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
	private static final String VARIABLE = "INSERT INTO variables (referableid, variablekind, metadataid, modifiersid, typeid, vname, isvararg, initializerid) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
	private static final String MODIFIERS = "INSERT INTO modifiers (accesskind, abstract, static, final, synchronized, native, transient, volatile, strictfp, fileid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
	private static final String METADATA = "INSERT INTO metadata (fileid, startline, endline, startcolumn, endcolumn) VALUES (?, ?, ?, ?, ?)"; //$NON-NLS-1$
	private static final String EXPRESSION = "INSERT INTO expressions (expressionkind, parenthesized, metadataid, fileid) VALUES (?, ?, ?, ?)"; //$NON-NLS-1$
	private static final String FOR = "INSERT INTO forstatements (statementid, expressionid, thestatementid) VALUES (?, ?, ?)"; //$NON-NLS-1$
	private static final String LOCAL_VARIABLE = "INSERT INTO localvariables (blockid, variableid) VALUES (?, ?)"; //$NON-NLS-1$
	private static final String INIT_VARIABLE = "INSERT INTO initvariables (statementid, variableid) VALUES (?, ?)"; //$NON-NLS-1$
	private static final String ELEMENT_VALUE = "INSERT INTO elementvalues (annotationid, elementid, valueid) VALUES (?, ?, ?)"; //$NON-NLS-1$
	/** the operators of binary and unary expressions; an operator is stored as its index here */
	private static final List<String> OPERATORS = Arrays.asList("*", "/", "%", "+", "-", "<<", ">>", ">>>", "<", ">", "<=", ">=", "==", "!=", "^", "&", "|", "&&", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$
			"||", "=", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<=", ">>=", ">>>=", "++", "--", "!", "~"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$
	/**
	 * Filled only by reference(), which binds these fourteen values from the current context
	 * fields; the id is the expression row's id, so a reference is also an expression.
	 */
	private static final String REFERENCE = "INSERT INTO referrences (referenceid, receiverid, context, dimension, isclass, isqualifiedthis, scopeid, scopekind, line, referableid, packageid, structureid, fileid, refQname) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

	/**
	 * Receives every row this writer produces.
	 */
	private final Repository repo;

	/**
	 * The parsed unit; it also maps source offsets to line and column numbers for metadata and
	 * reference lines.
	 */
	private final CompilationUnit cu;

	/**
	 * The text the AST was parsed from; comments, literals and column counting take substrings and
	 * characters at AST offsets, so the two must match.
	 */
	private final String source;

	/**
	 * The file row that metadata, expression, statement and modifier rows are tagged with.
	 */
	private final int fileId;

	/** the row of the JSP the unit was translated from, where its top-level types are placed; null for none */
	private final Integer jspId;

	/**
	 * Tab stops used when counting columns; kept at least 1 so column() never divides by zero.
	 */
	private final int tabWidth;

	/** binding key of a method or variable declared in the session to its referable id */
	private final Map<String, Integer> declared;

	/** binary name of a type of the project to its referable id */
	private final Map<String, Integer> types;

	/** declaration node to its referable id */
	private final Map<ASTNode, Integer> nodes = new IdentityHashMap<ASTNode, Integer>();

	/** expression node to its expression id, so that nothing is written twice */
	private final Map<ASTNode, Integer> written = new IdentityHashMap<ASTNode, Integer>();

	/** block to its statement row */
	private final Map<ASTNode, Integer> blocks = new IdentityHashMap<ASTNode, Integer>();

	/** the statement id of the block whose statements are being written, null outside blocks */
	private Integer block;

	/**
	 * Set first thing in write and stamped on every structure and reference row.
	 */
	private int packageId;

	/**
	 * Referable id of the type whose members are being written; null at file level, which makes
	 * top-level types have no outer type.
	 */
	private Integer structure;

	/**
	 * Scope recorded on references, and on blocks that have no enclosing block: FILE at the start,
	 * STRUCTURE inside a type, FUNCTION inside a method.
	 */
	private EZJScopeKind scopeKind = EZJScopeKind.FILE;

	/**
	 * Id matching scopeKind: the file, structure or function id.
	 */
	private int scopeId;

	UnitWriter(Repository repo, CompilationUnit cu, String source, int fileId, Integer jspId, int tabWidth, Map<String, Integer> declared, Map<String, Integer> types) {
		this.repo = repo;
		this.cu = cu;
		this.source = source;
		this.fileId = fileId;
		this.jspId = jspId;
		// A tab width of 0 or below becomes 1.
		this.tabWidth = Math.max(1, tabWidth);
		this.declared = declared;
		this.types = types;
		// Starts at the file id so that it pairs with the initial FILE scope kind.
		this.scopeId = fileId;
	}

	/**
	 * Gives every declaration of the unit its referable id. The references that named a type of an
	 * earlier version of its file (links, by key of Repository.structures()) name it again.
	 */
	void declare(final Map<String, List<Integer>> links) {
		// Every visit returns true, so nested, local and anonymous types, their members and lambda
		// parameters all get ids; a type gets its id before its members.
		cu.accept(new ASTVisitor() {
			@Override
			public boolean visit(TypeDeclaration node) {
				// Interfaces and classes are told apart only by isInterface; records below are
				// stored as classes.
				type(node, node.resolveBinding(), node.isInterface() ? EZJReferableKind.INTERFACE : EZJReferableKind.CLASS);
				return true;
			}

			@Override
			public boolean visit(EnumDeclaration node) {
				type(node, node.resolveBinding(), EZJReferableKind.ENUM);
				return true;
			}

			@Override
			public boolean visit(AnnotationTypeDeclaration node) {
				type(node, node.resolveBinding(), EZJReferableKind.ANNOTATION_TYPE);
				return true;
			}

			@Override
			public boolean visit(RecordDeclaration node) {
				type(node, node.resolveBinding(), EZJReferableKind.CLASS);
				return true;
			}

			@Override
			public boolean visit(AnonymousClassDeclaration node) {
				// The body of an enum constant gets no id of its own; the constant's visit maps
				// that body to the constant's id, so both nodes share one referable.
				if (!(node.getParent() instanceof EnumConstantDeclaration)) {
					type(node, node.resolveBinding(), EZJReferableKind.ANONYMOUS);
				}
				return true;
			}

			@Override
			public boolean visit(EnumConstantDeclaration node) {
				IVariableBinding b = node.resolveVariable();
				// Enum constants are filed in types under "Outer$NAME", which is where resolve
				// looks them up, rather than in declared.
				int id = referable(node, b == null ? null : constantKey(b), EZJReferableKind.ENUM_CONSTANT, links);
				if (node.getAnonymousClassDeclaration() != null) {
					nodes.put(node.getAnonymousClassDeclaration(), id);
				}
				return true;
			}

			@Override
			public boolean visit(MethodDeclaration node) {
				IMethodBinding b = node.resolveBinding();
				// Methods go into declared under their binding key and, through methodKey, into
				// types, so references from other files can also find them.
				declared(node, b, b == null ? null : methodKey(b), node.isConstructor() ? EZJReferableKind.CONSTRUCTOR : EZJReferableKind.FUNCTION);
				return true;
			}

			@Override
			public boolean visit(AnnotationTypeMemberDeclaration node) {
				declared(node, node.resolveBinding(), EZJReferableKind.ANNOTATION_ELEMENT);
				return true;
			}

			@Override
			public boolean visit(VariableDeclarationFragment node) {
				IVariableBinding b = node.resolveBinding();
				// Only fields whose declaring class has a binary name get a key in types; locals
				// and other fields are reachable through declared alone.
				declared(node, b, b != null && b.isField() && b.getDeclaringClass().getBinaryName() != null ? fieldKey(b) : null, EZJReferableKind.VARIABLE);
				return true;
			}

			@Override
			public boolean visit(SingleVariableDeclaration node) {
				// Record components get no id; local() later finds no node for them and writes
				// nothing.
				if (!(node.getParent() instanceof RecordDeclaration)) {
					declared(node, node.resolveBinding(), EZJReferableKind.VARIABLE);
				}
				return true;
			}

			private void type(ASTNode node, ITypeBinding b, EZJReferableKind kind) {
				referable(node, b == null ? null : typeKey(b), kind, links);
			}

			private void declared(ASTNode node, IBinding b, EZJReferableKind kind) {
				declared(node, b, null, kind);
			}

			/** key: the declaration's key among the types, for the references of other files to it */
			private void declared(ASTNode node, IBinding b, String key, EZJReferableKind kind) {
				// Ids are allocated in visit order.
				int id = referable(node, key, kind, links);
				if (b != null) {
					// Keyed by the binding key so that resolve can find the declaration from the
					// binding of any use.
					declared.put(b.getKey(), id);
				}
			}
		});
	}

	/**
	 * Inserts the referable row and maps the node to it. When the declaration has a key among the
	 * types, references listed under that key in links are repointed to the new id. Example: links
	 * {"p.A" -> [17, 42]} gives two UPDATEs that set referableid to the id of p.A.
	 */
	private int referable(ASTNode node, String typeKey, EZJReferableKind kind, Map<String, List<Integer>> links) {
		try {
			int id = repo.referable(kind, fileId);
			nodes.put(node, id);
			if (typeKey != null) {
				types.put(typeKey, id);
				// remove, not get, so each list is relinked once; keys that match no declaration
				// stay in links for the caller.
				List<Integer> references = links.remove(typeKey);
				for (Integer reference : references == null ? Collections.<Integer> emptyList() : references) {
					repo.exec("UPDATE referrences SET referableid = ? WHERE referenceid = ?", id, reference); //$NON-NLS-1$
				}
			}
			return id;
		} catch (SQLException e) {
			// Wrapped unchecked because the ASTVisitor methods that call this cannot throw
			// SQLException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the unit: the package, the span of the file, the imports, the comments and the types.
	 */
	void write() throws SQLException {
		// The package id is needed first, because every structure and reference row below carries
		// it.
		PackageDeclaration pkg = cu.getPackage();
		// "@" stands for the default package.
		packageId = repo.packageId(pkg == null ? "@" : pkg.getName().getFullyQualifiedName()); //$NON-NLS-1$
		// Span of the whole file; the id is not kept.
		metadata(0, source.length());
		for (Object o : cu.imports()) {
			ImportDeclaration imp = (ImportDeclaration) o;
			EZJReferenceContext ctx = imp.isStatic() ? (imp.isOnDemand() ? EZJReferenceContext.ONDEMAND_STATIC_IMPORT : EZJReferenceContext.SINGLE_STATIC_IMPORT)
					: (imp.isOnDemand() ? EZJReferenceContext.ONDEMAND_IMPORT : EZJReferenceContext.SINGLE_IMPORT);
			// Each import is stored as a reference of one of four contexts, chosen by static and
			// on-demand; its name is split on dots.
			reference(ctx, names(imp.getName()), resolve(imp.resolveBinding()), null, 0, false, imp);
		}
		for (Object o : cu.getCommentList()) {
			Comment c = (Comment) o;
			// Comment text is cut from source by the comment's own offsets, so it keeps its
			// delimiters.
			repo.exec("INSERT INTO comments (fileid, metadataid, comment) VALUES (?, ?, ?)", fileId, //$NON-NLS-1$
					metadata(c.getStartPosition(), c.getLength()), source.substring(c.getStartPosition(), c.getStartPosition() + c.getLength()));
		}
		for (Object o : cu.types()) {
			// Top-level types are scoped to the file and have no outer structure.
			type((ASTNode) o, EZJScopeKind.FILE, fileId, null);
		}
	}

	/**
	 * Writes a type (a type declaration, an anonymous class or an enum constant) and its members.
	 */
	private void type(ASTNode node, EZJScopeKind sk, int sid, Integer outer) throws SQLException {
		// Unboxing the id requires that declare has run on this unit; a node it did not map makes
		// this line fail.
		int id = nodes.get(node);
		String name;
		int flags;
		List<?> members;
		ITypeBinding binding = null;
		int start = node.getStartPosition();
		if (node instanceof AbstractTypeDeclaration) {
			AbstractTypeDeclaration t = (AbstractTypeDeclaration) node;
			name = t.getName().getIdentifier();
			flags = implicitAccess(t, t.getModifiers());
			members = t.bodyDeclarations();
			// The span starts after the javadoc, so a structure's lines exclude its doc comment.
			start = start(t);
		} else if (node instanceof EnumConstantDeclaration) {
			EnumConstantDeclaration c = (EnumConstantDeclaration) node;
			name = c.getName().getIdentifier();
			// Enum constants are always recorded as public static final, whatever the source says.
			flags = Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL;
			members = c.getAnonymousClassDeclaration() == null ? Collections.emptyList() : c.getAnonymousClassDeclaration().bodyDeclarations();
			start = start(c);
		} else {
			AnonymousClassDeclaration a = (AnonymousClassDeclaration) node;
			binding = a.resolveBinding();
			String binary = binding == null ? null : binding.getBinaryName();
			// Takes the part of the binary name after the last dot, e.g. "p.Outer$1" gives
			// "Outer$1"; with no binding the name is empty.
			name = binary == null ? "" : binary.substring(binary.lastIndexOf('.') + 1); //$NON-NLS-1$
			flags = 0;
			members = a.bodyDeclarations();
		}
		// Top-level types of a unit translated from a JSP get their position row in the JSP's file
		// row; all other rows stay in this unit's file.
		int file = sk == EZJScopeKind.FILE && jspId != null ? jspId : fileId;
		// Enum constants, anonymous classes and annotation types get no metadata row.
		boolean noPosition = node instanceof EnumConstantDeclaration || node instanceof AnonymousClassDeclaration || node instanceof AnnotationTypeDeclaration;
		// The length runs from the post-javadoc start to the node's end. Example: node at 100 with
		// length 50 and code starting at 120 gives length 30, covering offsets 120 to 149.
		repo.exec(STRUCTURE, id, name, packageId, noPosition ? null : metadata(file, start, node.getStartPosition() + node.getLength() - start), modifiers(flags, node), sid, sk.ordinal(), outer,
				sk == EZJScopeKind.BLOCK);
		// The current context is saved and replaced so that this type's supertypes, constants and
		// members see it as their structure and scope. block is cleared so that member bodies do
		// not hang under a block of an enclosing method.
		Integer saved = structure;
		EZJScopeKind savedKind = scopeKind;
		int savedId = scopeId;
		Integer savedBlock = block;
		structure = id;
		scopeKind = EZJScopeKind.STRUCTURE;
		scopeId = id;
		block = null;
		if (node instanceof TypeDeclaration) {
			TypeDeclaration t = (TypeDeclaration) node;
			// The superclass is always an extension; supertype ignores a null type, so a class
			// with no extends clause writes nothing here.
			supertype(t.getSuperclassType(), true);
			for (Object i : t.superInterfaceTypes()) {
				// Super-interfaces of an interface count as extensions, those of a class as
				// implementations.
				supertype((Type) i, t.isInterface());
			}
		} else if (node instanceof EnumDeclaration || node instanceof RecordDeclaration) {
			for (Object i : (node instanceof EnumDeclaration ? ((EnumDeclaration) node).superInterfaceTypes() : ((RecordDeclaration) node).superInterfaceTypes())) {
				supertype((Type) i, false);
			}
		} else if (node.getParent() instanceof ClassInstanceCreation) {
			Type base = ((ClassInstanceCreation) node.getParent()).getType();
			// The type after new in an anonymous class creation is an extension if it is a class
			// or does not resolve, and an implementation if it is an interface.
			supertype(base, base.resolveBinding() == null || !base.resolveBinding().isInterface());
		}
		if (node instanceof EnumDeclaration) {
			for (Object c : ((EnumDeclaration) node).enumConstants()) {
				EnumConstantDeclaration constant = (EnumConstantDeclaration) c;
				// Each constant is written as a structure nested in the enum, with the enum as
				// both its scope and its outer type.
				type(constant, EZJScopeKind.STRUCTURE, id, id);
				for (Object arg : constant.arguments()) {
					// The constant's arguments are written after it, while the enum is still the
					// current structure.
					body((ASTNode) arg);
				}
			}
		}
		for (Object m : members) {
			member((BodyDeclaration) m);
		}
		// Restored so that the members written after a nested or local type see the outer context
		// again.
		structure = saved;
		scopeKind = savedKind;
		scopeId = savedId;
		block = savedBlock;
	}

	/**
	 * Writes the supertype as a type reference, then links that reference to the current structure
	 * in extensions or implementations.
	 */
	private void supertype(Type type, boolean extension) throws SQLException {
		if (type != null) {
			int ref = typeReference(type, extension ? EZJReferenceContext.EXTENSION : EZJReferenceContext.IMPLEMENTATION, 0);
			repo.exec(extension ? "INSERT INTO extensions (structureid, typeid) VALUES (?, ?)" //$NON-NLS-1$
					: "INSERT INTO implementations (structureid, typeid) VALUES (?, ?)", structure, ref); //$NON-NLS-1$
		}
	}

	private void member(BodyDeclaration m) throws SQLException {
		if (m instanceof AbstractTypeDeclaration) {
			// Member types are scoped to the enclosing structure, which is also their outer type.
			type(m, EZJScopeKind.STRUCTURE, structure, structure);
		} else if (m instanceof FieldDeclaration) {
			FieldDeclaration f = (FieldDeclaration) m;
			// One flags value serves every fragment of the declaration.
			int flags = implicitAccess(f, f.getModifiers());
			for (Object o : f.fragments()) {
				VariableDeclarationFragment v = (VariableDeclarationFragment) o;
				// Each fragment gets its own variable row, but all of them start at the
				// declaration's start, so for "int a, b;" both spans begin at "int".
				int id = variable(v, EZJVariableKind.FIELD, f.getType(), flags, false, start(f));
				repo.exec("INSERT INTO fields (variableid, structureid) VALUES (?, ?)", id, structure); //$NON-NLS-1$
			}
		} else if (m instanceof MethodDeclaration) {
			method((MethodDeclaration) m);
		} else if (m instanceof AnnotationTypeMemberDeclaration) {
			AnnotationTypeMemberDeclaration a = (AnnotationTypeMemberDeclaration) m;
			int start = start(a);
			// Annotation elements are stored as functions with no extra dimensions; their return
			// type is a type reference.
			repo.exec(FUNCTION, nodes.get(a), EZJReferableKind.ANNOTATION_ELEMENT.ordinal(), metadata(start, a.getStartPosition() + a.getLength() - start),
					modifiers(implicitAccess(a, a.getModifiers()), a), a.getName().getIdentifier(), 0, typeReference(a.getType(), EZJReferenceContext.TYPE_INVOCATION, 0),
					structure);
		} else if (m instanceof Initializer) {
			// Initializer blocks are written with the type's STRUCTURE scope, since no function
			// scope is set here.
			body(((Initializer) m).getBody());
		}
	}

	private void method(MethodDeclaration md) throws SQLException {
		int id = nodes.get(md);
		int start = start(md);
		// Constructors, and methods whose return type is missing, store a null type reference.
		Integer returned = md.isConstructor() || md.getReturnType2() == null ? null : typeReference(md.getReturnType2(), EZJReferenceContext.TYPE_INVOCATION, 0);
		repo.exec(FUNCTION, id, (md.isConstructor() ? EZJReferableKind.CONSTRUCTOR : EZJReferableKind.FUNCTION).ordinal(),
				metadata(start, md.getStartPosition() + md.getLength() - start), modifiers(implicitAccess(md, md.getModifiers()), md), md.getName().getIdentifier(),
				md.getExtraDimensions(), returned, structure);
		EZJScopeKind savedKind = scopeKind;
		int savedId = scopeId;
		// Parameters, thrown types and the body are written with this function as their scope; the
		// caller's scope is restored at the end.
		scopeKind = EZJScopeKind.FUNCTION;
		scopeId = id;
		int sequence = 0;
		for (Object o : md.parameters()) {
			SingleVariableDeclaration p = (SingleVariableDeclaration) o;
			int var = variable(p, EZJVariableKind.FORMAL_PARAMETER, p.getType(), p.getModifiers(), p.isVarargs(), p.getStartPosition());
			// Parameter sequence numbers start at 1.
			repo.exec("INSERT INTO formalparameters (functionid, variableid, sequence) VALUES (?, ?, ?)", id, var, ++sequence); //$NON-NLS-1$
		}
		for (Object t : md.thrownExceptionTypes()) {
			// Thrown types are written as THROWS references only; no row links them to the
			// function.
			typeReference((Type) t, EZJReferenceContext.THROWS, 0);
		}
		if (md.getBody() != null) {
			// The body block is written first, with kind BODY, and then set as bodyid. Because
			// blocks now maps it, body() below finds it written and only adds what the statement
			// walk did not reach.
			repo.exec("UPDATE functions SET bodyid = ? WHERE referableid = ?", block(md.getBody(), EZJBlockKind.BODY), id); //$NON-NLS-1$
		}
		// body() returns at once for a method without a body.
		body(md.getBody());
		scopeKind = savedKind;
		scopeId = savedId;
	}

	private int variable(VariableDeclaration v, EZJVariableKind kind, Type type, int flags, boolean varargs, int start) throws SQLException {
		// Relies on declare having mapped the node.
		int id = nodes.get(v);
		// Dimensions add the brackets after the name and one for varargs, e.g. "int... xs" adds 1
		// and "String s[]" adds 1; brackets on the type itself are counted by typeReference.
		Integer typeId = type == null ? null : typeReference(type, EZJReferenceContext.TYPE_INVOCATION, v.getExtraDimensions() + (varargs ? 1 : 0));
		// The initializer is written first so that its expression id can go into the variable row.
		Integer init = v.getInitializer() == null ? null : expression(v.getInitializer());
		repo.exec(VARIABLE, id, kind.ordinal(), metadata(start, v.getStartPosition() + v.getLength() - start), modifiers(flags, v), typeId, v.getName().getIdentifier(),
				varargs, init);
		// Then a walk of the initializer writes what expression() did not reach, such as lambdas
		// and anonymous classes; nodes already in written or blocks are skipped.
		body(v.getInitializer());
		return id;
	}

	/**
	 * Writes a piece of code (a body, an initializer): its blocks, statements and expressions, local
	 * variables, local and anonymous classes; then a visit writes what the statements do not reach
	 * (the code of lambdas and switch expressions).
	 */
	private void body(ASTNode code) {
		// null comes from absent bodies and initializers.
		if (code == null) {
			return;
		}
		if (code instanceof Expression) {
			// The root expression is written directly, because the visitor below handles only a
			// few expression kinds.
			expression((Expression) code);
		}
		code.accept(new ASTVisitor() {
			@Override
			public boolean visit(Block node) {
				try {
					// Reached for blocks the statement walk missed, such as lambda bodies; block()
					// returns the stored id for one written already.
					block(node, EZJBlockKind.STATEMENT);
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
				return true;
			}

			@Override
			public boolean visit(TypeDeclarationStatement node) {
				localType(node.getDeclaration());
				// Returns false so that the class's members are not visited here; localType writes
				// them through type().
				return false;
			}

			@Override
			public boolean visit(AnonymousClassDeclaration node) {
				localType(node);
				// Returns false for the same reason; localType writes the body as a structure.
				return false;
			}

			@Override
			public boolean visit(MethodInvocation node) {
				// These expression kinds are written when the visitor reaches them; expression()
				// returns the stored id for one written already.
				expression(node);
				return true;
			}

			@Override
			public boolean visit(SuperMethodInvocation node) {
				expression(node);
				return true;
			}

			@Override
			public boolean visit(ExpressionMethodReference node) {
				expression(node);
				return true;
			}

			@Override
			public boolean visit(SuperMethodReference node) {
				expression(node);
				return true;
			}

			@Override
			public boolean visit(ClassInstanceCreation node) {
				expression(node);
				return true;
			}

			@Override
			public boolean visit(CastExpression node) {
				expression(node);
				return true;
			}

			@Override
			public boolean visit(InstanceofExpression node) {
				expression(node);
				return true;
			}

			@Override
			public boolean visit(ConstructorInvocation node) {
				// constructorCall also keeps its result in written, so the statement walk and this
				// visit write one row.
				constructorCall(node);
				return true;
			}

			@Override
			public boolean visit(SuperConstructorInvocation node) {
				constructorCall(node);
				return true;
			}

			@Override
			public boolean visit(VariableDeclarationStatement node) {
				for (Object f : node.fragments()) {
					// local() skips fragments that are written already or have no id.
					local((VariableDeclaration) f, node.getType(), node.getModifiers(), node.getStartPosition());
				}
				return true;
			}

			@Override
			public boolean visit(VariableDeclarationExpression node) {
				for (Object f : node.fragments()) {
					local((VariableDeclaration) f, node.getType(), node.getModifiers(), node.getStartPosition());
				}
				return true;
			}

			@Override
			public boolean visit(VariableDeclarationFragment node) {
				if (node.getParent() instanceof LambdaExpression) {
					// Untyped lambda parameters are fragments directly under the lambda, so they
					// are written with no type and no flags; other fragments are reached through
					// their declaration's visit.
					local(node, null, 0, node.getStartPosition());
				}
				return true;
			}

			@Override
			public boolean visit(SingleVariableDeclaration node) {
				// Catches typed lambda parameters and any catch or for-each variable not written
				// yet.
				local(node, node.getType(), node.getModifiers(), node.getStartPosition());
				return true;
			}

			private void local(VariableDeclaration v, Type type, int flags, int start) {
				try {
					// Delegates to the outer method, wrapping SQLException because visitor methods
					// cannot throw it.
					UnitWriter.this.local(v, type, flags, start);
				} catch (SQLException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/**
	 * Writes a local variable once.
	 * @return its id, null when it was written already
	 */
	private Integer local(VariableDeclaration v, Type type, int flags, int start) throws SQLException {
		// A variable that declare gave no id, such as a record component, is not written.
		if (written.containsKey(v) || !nodes.containsKey(v)) {
			return null;
		}
		// Only the key's presence matters here; the 0 is never read as an id.
		written.put(v, 0);
		// The returned id is a variable id, not an expression id.
		return variable(v, EZJVariableKind.LOCAL_VARIABLE, type, flags, v instanceof SingleVariableDeclaration && ((SingleVariableDeclaration) v).isVarargs(), start);
	}

	/**
	 * Writes the local variables of a declaration and links each to its block or for statement.
	 * @param link LOCAL_VARIABLE (owner a block) or INIT_VARIABLE (owner a for statement)
	 */
	private void locals(List<?> fragments, Type type, int flags, int start, String link, int owner) throws SQLException {
		// Only variables written by this call are linked, so a variable reached twice gets one
		// link row.
		for (Object f : fragments) {
			Integer var = local((VariableDeclaration) f, type, flags, start);
			if (var != null) {
				// owner is a block statement id for LOCAL_VARIABLE and a for or enhanced-for
				// statement id for INIT_VARIABLE.
				repo.exec(link, owner, var);
			}
		}
	}

	/**
	 * Writes a block: its statement row of kind BLOCK, its blocks row (its scope the enclosing block,
	 * else the current scope) and its statements. A block written already is not written again.
	 * @return the statement id of the block
	 */
	private int block(Block b, EZJBlockKind kind) throws SQLException {
		// The statement id is kept per Block node, which makes repeated calls return the same row.
		Integer id = blocks.get(b);
		if (id == null) {
			// The row is made while block still holds the enclosing block, so the new block is
			// scoped to it.
			id = blockRow(kind, null);
			blocks.put(b, id);
			for (Object s : b.statements()) {
				// Each statement is written with this block as the current block.
				statement(id, (Statement) s);
			}
		}
		return id;
	}

	/**
	 * switchLabel is the label expression of a case block; it is null for every other kind of
	 * block.
	 */
	private int blockRow(EZJBlockKind kind, Integer switchLabel) throws SQLException {
		int id = statementRow(EZJStatementKind.BLOCK);
		repo.exec("INSERT INTO blocks (statementid, blockkind, switchlabelid, scopeid, scopekind) VALUES (?, ?, ?, ?, ?)", id, kind.ordinal(), switchLabel, //$NON-NLS-1$
				block == null ? scopeId : block, (block == null ? scopeKind : EZJScopeKind.BLOCK).ordinal());
		return id;
	}

	private int statementRow(EZJStatementKind kind) throws SQLException {
		// Every statement row is tagged with the file; its id is generated by the insert.
		return repo.insert("INSERT INTO javastatements (statementkind, fileid) VALUES (?, ?)", kind.ordinal(), fileId); //$NON-NLS-1$
	}

	/** Writes a statement of a block and links it to the block (localstatements). */
	private void statement(int blockId, Statement s) throws SQLException {
		// The block is set so that nested blocks, local variables and local classes in the
		// statement attach to this block; it is restored afterwards.
		Integer saved = block;
		block = blockId;
		Integer id = statement(s);
		// Declarations yield no statement id, so they get no localstatements row.
		if (id != null) {
			repo.exec("INSERT INTO localstatements (blockid, statementid) VALUES (?, ?)", blockId, id); //$NON-NLS-1$
		}
		block = saved;
	}

	/**
	 * Wraps an expression id, which may be null, in a statement of kind EXPRESSION.
	 */
	private int expressionStatement(Integer expression) throws SQLException {
		int id = statementRow(EZJStatementKind.EXPRESSION);
		repo.exec("INSERT INTO expressionstatements (statementid, expressionid) VALUES (?, ?)", id, expression); //$NON-NLS-1$
		return id;
	}

	/**
	 * Writes a statement: its javastatements row, the row of its kind and what it holds. A local
	 * variable or class declaration has no statement row: its variables or class are written in the
	 * current block. The init and update expressions of a for statement are expression statements.
	 * @return the statement id, null for none
	 */
	private Integer statement(Statement s) throws SQLException {
		int id;
		if (s == null) {
			return null;
		} else if (s instanceof Block) {
			// A nested block returns its own statement id and is linked like any other statement.
			return block((Block) s, EZJBlockKind.STATEMENT);
		} else if (s instanceof VariableDeclarationStatement) {
			VariableDeclarationStatement v = (VariableDeclarationStatement) s;
			// Local variables are linked to the current block, which statement(int, Statement) set
			// before calling here.
			locals(v.fragments(), v.getType(), v.getModifiers(), v.getStartPosition(), LOCAL_VARIABLE, block);
			return null;
		} else if (s instanceof TypeDeclarationStatement) {
			localType(((TypeDeclarationStatement) s).getDeclaration());
			return null;
		} else if (s instanceof ExpressionStatement) {
			// The expression is written first, and its id goes into the expression statement.
			id = expressionStatement(expression(((ExpressionStatement) s).getExpression()));
		} else if (s instanceof ConstructorInvocation || s instanceof SuperConstructorInvocation) {
			// this(...) and super(...) calls are stored as expression statements around their call
			// reference.
			id = expressionStatement(constructorCall(s));
		} else if (s instanceof IfStatement) {
			IfStatement i = (IfStatement) s;
			id = statementRow(EZJStatementKind.IF);
			// The condition and the branches are written, in that order, before the ifstatements
			// row; a missing else is null.
			repo.exec("INSERT INTO ifstatements (statementid, expressionid, thenid, elseid) VALUES (?, ?, ?, ?)", id, expression(i.getExpression()), //$NON-NLS-1$
					statement(i.getThenStatement()), statement(i.getElseStatement()));
		} else if (s instanceof ForStatement) {
			ForStatement f = (ForStatement) s;
			// The for row is made first so that loop variables and init expressions can be linked
			// to its id.
			id = statementRow(EZJStatementKind.BASIC_FOR);
			for (Object o : f.initializers()) {
				if (o instanceof VariableDeclarationExpression) {
					VariableDeclarationExpression v = (VariableDeclarationExpression) o;
					// Declarations in the init part become variables linked through initvariables.
					locals(v.fragments(), v.getType(), v.getModifiers(), v.getStartPosition(), INIT_VARIABLE, id);
				} else {
					// Every other initializer becomes an expression statement linked through
					// initexpressions; updaters below are handled the same way.
					repo.exec("INSERT INTO initexpressions (statementid, initid) VALUES (?, ?)", id, expressionStatement(expression((Expression) o))); //$NON-NLS-1$
				}
			}
			for (Object o : f.updaters()) {
				repo.exec("INSERT INTO updateexpressions (statementid, updateid) VALUES (?, ?)", id, expressionStatement(expression((Expression) o))); //$NON-NLS-1$
			}
			// A missing condition stores a null expression.
			repo.exec(FOR, id, expression(f.getExpression()), statement(f.getBody()));
		} else if (s instanceof EnhancedForStatement) {
			EnhancedForStatement f = (EnhancedForStatement) s;
			id = statementRow(EZJStatementKind.ENHANCED_FOR);
			SingleVariableDeclaration p = f.getParameter();
			// The loop variable is linked to the for-each statement through initvariables.
			locals(Collections.singletonList(p), p.getType(), p.getModifiers(), p.getStartPosition(), INIT_VARIABLE, id);
			repo.exec(FOR, id, expression(f.getExpression()), statement(f.getBody()));
		} else if (s instanceof WhileStatement || s instanceof DoStatement) {
			// while and do loops share one table; only the statement kind tells them apart.
			boolean loop = s instanceof WhileStatement;
			id = statementRow(loop ? EZJStatementKind.WHILE : EZJStatementKind.DO);
			repo.exec("INSERT INTO dowhilestatements (statementid, expressionid, thestatementid) VALUES (?, ?, ?)", id, //$NON-NLS-1$
					expression(loop ? ((WhileStatement) s).getExpression() : ((DoStatement) s).getExpression()),
					statement(loop ? ((WhileStatement) s).getBody() : ((DoStatement) s).getBody()));
		} else if (s instanceof TryStatement) {
			TryStatement t = (TryStatement) s;
			id = statementRow(EZJStatementKind.TRY);
			// The try block is written first, with its statements, and its id becomes the owner of
			// the resource variables.
			int body = block(t.getBody(), EZJBlockKind.TRY);
			for (Object r : t.resources()) {
				if (r instanceof VariableDeclarationExpression) {
					VariableDeclarationExpression v = (VariableDeclarationExpression) r;
					locals(v.fragments(), v.getType(), v.getModifiers(), v.getStartPosition(), LOCAL_VARIABLE, body);
				}
			}
			for (Object o : t.catchClauses()) {
				CatchClause c = (CatchClause) o;
				// The catch body is written first so that the exception parameter can be linked to
				// it as a local variable.
				int catchBlock = block(c.getBody(), EZJBlockKind.CATCH);
				SingleVariableDeclaration e = c.getException();
				locals(Collections.singletonList(e), e.getType(), e.getModifiers(), e.getStartPosition(), LOCAL_VARIABLE, catchBlock);
				repo.exec("INSERT INTO catchblocks (statementid, blockid) VALUES (?, ?)", id, catchBlock); //$NON-NLS-1$
			}
			repo.exec("INSERT INTO trystatements (statementid, tryblock, finallyblock) VALUES (?, ?, ?)", id, body, //$NON-NLS-1$
					t.getFinally() == null ? null : block(t.getFinally(), EZJBlockKind.FINALLY));
		} else if (s instanceof SwitchStatement) {
			SwitchStatement w = (SwitchStatement) s;
			id = statementRow(EZJStatementKind.SWITCH);
			// The switch's expression row is written before its case blocks.
			repo.exec("INSERT INTO switchstatements (statementid, expressionid) VALUES (?, ?)", id, expression(w.getExpression())); //$NON-NLS-1$
			Integer caseBlock = null;
			for (Object o : w.statements()) {
				if (o instanceof SwitchCase) {
					List<?> labels = ((SwitchCase) o).expressions();
					// Each case label opens a new case block, scoped to the enclosing block. Only
					// the first label expression is stored as the block's label; a default case
					// stores null.
					caseBlock = blockRow(EZJBlockKind.CASE, labels.isEmpty() ? null : expression((Expression) labels.get(0)));
					repo.exec("INSERT INTO caseblocks (statementid, caseblockid) VALUES (?, ?)", id, caseBlock); //$NON-NLS-1$
				} else if (caseBlock != null) {
					// Statements go to the most recent case block; one that comes before any label
					// is not written.
					statement(caseBlock, (Statement) o);
				}
			}
		} else if (s instanceof ReturnStatement || s instanceof ThrowStatement || s instanceof YieldStatement) {
			// yield is stored with the RETURN kind, and both share a table with throw.
			id = statementRow(s instanceof ThrowStatement ? EZJStatementKind.THROW : EZJStatementKind.RETURN);
			// A bare return stores a null expression.
			repo.exec("INSERT INTO returnedorthrown (statementid, expressionid) VALUES (?, ?)", id, //$NON-NLS-1$
					expression(s instanceof ReturnStatement ? ((ReturnStatement) s).getExpression()
							: s instanceof ThrowStatement ? ((ThrowStatement) s).getExpression() : ((YieldStatement) s).getExpression()));
		} else if (s instanceof AssertStatement) {
			AssertStatement a = (AssertStatement) s;
			id = statementRow(EZJStatementKind.ASSERT);
			// The message is null when the assert has none.
			repo.exec("INSERT INTO assertstatements (statementid, expression1, expression2) VALUES (?, ?, ?)", id, expression(a.getExpression()), //$NON-NLS-1$
					expression(a.getMessage()));
		} else if (s instanceof LabeledStatement) {
			id = statementRow(EZJStatementKind.LABELED);
			// The labeled statement's body is written and linked; the label itself is not stored.
			repo.exec("INSERT INTO labeledstatements (statementid, labeledstatementid) VALUES (?, ?)", id, statement(((LabeledStatement) s).getBody())); //$NON-NLS-1$
		} else if (s instanceof SynchronizedStatement) {
			SynchronizedStatement y = (SynchronizedStatement) s;
			id = statementRow(EZJStatementKind.SYNCHRONIZED);
			repo.exec("INSERT INTO synchronizedstatements (statementid, expressionid, blockid) VALUES (?, ?, ?)", id, expression(y.getExpression()), //$NON-NLS-1$
					block(y.getBody(), EZJBlockKind.SYNCHRONIZED));
		} else if (s instanceof BreakStatement || s instanceof ContinueStatement || s instanceof EmptyStatement) {
			// These kinds get only a javastatements row; labels of break and continue are not
			// stored.
			id = statementRow(s instanceof BreakStatement ? EZJStatementKind.BREAK : s instanceof ContinueStatement ? EZJStatementKind.CONTINUE : EZJStatementKind.EMPTY);
		} else {
			// Any other statement kind gets no row and yields null.
			return null;
		}
		return id;
	}

	/** Writes a call of a constructor of this class or of the superclass, once. */
	private Integer constructorCall(Statement s) {
		// Both the statement walk and body's visitor reach these calls, so the id stored by call()
		// is reused.
		Integer id = written.get(s);
		if (id != null) {
			return id;
		}
		if (s instanceof ConstructorInvocation) {
			ConstructorInvocation c = (ConstructorInvocation) s;
			IMethodBinding cb = c.resolveConstructorBinding();
			Integer self;
			try {
				// For this(...), the receiver is a THIS reference resolved to the constructor's
				// declaring class, and the call is named "this".
				self = reference(EZJReferenceContext.THIS, Arrays.asList("this"), cb == null ? null : typeId(cb.getDeclaringClass()), null, 0, false, c); //$NON-NLS-1$
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
			return call("this", self, c.arguments(), cb, c); //$NON-NLS-1$
		}
		SuperConstructorInvocation c = (SuperConstructorInvocation) s;
		// For super(...), the receiver is the qualifying expression of outer.super(...) when there
		// is one, else null.
		return call("super", c.getExpression() == null ? null : expression(c.getExpression()), c.arguments(), c.resolveConstructorBinding(), c); //$NON-NLS-1$
	}

	/**
	 * Writes a local or anonymous class; its scope is the block around it (localstructures), or the
	 * current scope when no block holds it.
	 */
	private void localType(ASTNode type) {
		// put returns the earlier value, so a type marked already is skipped; marking before
		// writing also stops any walk that reaches it again.
		if (written.put(type, 0) != null) {
			return;
		}
		try {
			ASTNode around = type.getParent();
			// Climbs to the nearest Block or member declaration around the type.
			while (around != null && !(around instanceof Block) && !(around instanceof BodyDeclaration)) {
				around = around.getParent();
			}
			// the innermost of the block being written and the block around: blocks are written outer first
			Integer outer = around instanceof Block ? (Integer) block((Block) around, EZJBlockKind.STATEMENT) : null;
			// Statement ids grow with each insert, so the larger id is the inner block. Example: a
			// current block 10 and a surrounding block 14 give 14; with no current block, the
			// surrounding block is used.
			Integer statement = block == null || outer != null && outer > block ? outer : block;
			if (statement != null) {
				// The link row and the structure both carry the chosen block, and the current
				// structure becomes the outer type.
				repo.exec("INSERT INTO localstructures (blockid, structureid) VALUES (?, ?)", statement, nodes.get(type)); //$NON-NLS-1$
				type(type, EZJScopeKind.BLOCK, statement, structure);
			} else {
				// No block holds the type, e.g. an anonymous class in a field initializer, so it
				// takes the current scope and is not marked local.
				type(type, scopeKind, scopeId, structure);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes an expression and the expressions it holds: its expressions row and the row of its kind.
	 * @return the expression id, null for none or an expression of no kind of the repository (lambdas,
	 *         method references, switch expressions)
	 */
	private Integer expression(Expression e) {
		// Returns the stored id for a written expression and null for a null expression.
		Integer id = written.get(e);
		if (id != null || e == null) {
			return id;
		}
		try {
			if (e instanceof ParenthesizedExpression) {
				// Parentheses get no row; the inner expression's row is flagged through
				// expressionRow's parent check.
				return expression(((ParenthesizedExpression) e).getExpression());
			} else if (e instanceof Name) {
				Name n = (Name) e;
				// A name is a reference that carries the array dimensions of its resolved type.
				id = reference(EZJReferenceContext.NAME_INVOCATION, names(n), resolve(n.resolveBinding()), null, dimensions(e), false, e);
			} else if (e instanceof ThisExpression) {
				Name q = ((ThisExpression) e).getQualifier();
				// Outer.this stores the names ["Outer"], which reference() marks as a qualified
				// this; a plain this stores ["this"].
				id = reference(EZJReferenceContext.THIS, q == null ? Arrays.asList("this") : names(q), typeId(e.resolveTypeBinding()), null, 0, q != null, e); //$NON-NLS-1$
			} else if (e instanceof FieldAccess) {
				FieldAccess f = (FieldAccess) e;
				// The receiver expression is written first, and its id is stored on the field
				// reference.
				Integer receiver = expression(f.getExpression());
				id = reference(EZJReferenceContext.NAME_INVOCATION, names(f.getName()), resolve(f.resolveFieldBinding()), receiver, dimensions(e), false, e);
			} else if (e instanceof SuperFieldAccess) {
				SuperFieldAccess f = (SuperFieldAccess) e;
				// For super.x, the receiver is a SUPER reference to the superclass.
				id = reference(EZJReferenceContext.NAME_INVOCATION, names(f.getName()), resolve(f.resolveFieldBinding()), superReference(f.getQualifier(), e),
						dimensions(e), false, e);
			} else if (e instanceof MethodInvocation) {
				MethodInvocation m = (MethodInvocation) e;
				// A call without an explicit receiver stores a null receiver.
				Integer receiver = m.getExpression() == null ? null : expression(m.getExpression());
				id = call(m.getName().getIdentifier(), receiver, m.arguments(), m.resolveMethodBinding(), e);
			} else if (e instanceof SuperMethodInvocation) {
				SuperMethodInvocation m = (SuperMethodInvocation) e;
				id = call(m.getName().getIdentifier(), superReference(m.getQualifier(), e), m.arguments(), m.resolveMethodBinding(), e);
			} else if (e instanceof ExpressionMethodReference) {
				ExpressionMethodReference r = (ExpressionMethodReference) e;
				// A method reference is stored as a call with no arguments on its receiver
				// expression.
				id = call(r.getName().getIdentifier(), expression(r.getExpression()), Collections.emptyList(), r.resolveMethodBinding(), e);
			} else if (e instanceof SuperMethodReference) {
				SuperMethodReference r = (SuperMethodReference) e;
				id = call(r.getName().getIdentifier(), superReference(r.getQualifier(), e), Collections.emptyList(), r.resolveMethodBinding(), e);
			} else if (e instanceof ClassInstanceCreation) {
				ClassInstanceCreation c = (ClassInstanceCreation) e;
				Integer receiver = c.getExpression() == null ? null : expression(c.getExpression());
				// The created type is written with isClass false, and the constructor arguments
				// are linked to that type reference.
				int type = typeReference(c.getType(), EZJReferenceContext.TYPE_INVOCATION, 0, false);
				arguments(type, c.arguments());
				// A class instance creation stores no initializer and no dimension.
				id = allocation(e, receiver, type, null, 0);
			} else if (e instanceof ArrayCreation) {
				ArrayCreation a = (ArrayCreation) e;
				int type = typeReference(a.getType().getElementType(), EZJReferenceContext.TYPE_INVOCATION, 0);
				Integer init = a.getInitializer() == null ? null : expression(a.getInitializer());
				// The dimension counts every bracket pair, e.g. new int[3][] gives 2.
				id = allocation(e, null, type, init, a.getType().getDimensions());
			} else if (e instanceof StringLiteral || e instanceof NumberLiteral || e instanceof CharacterLiteral || e instanceof BooleanLiteral
					|| e instanceof NullLiteral || e instanceof TextBlock) {
				ITypeBinding t = e.resolveTypeBinding();
				// The literal's type is a reference named by its simple name, e.g. "String" or
				// "int"; the null literal gets none.
				Integer type = t == null || t.isNullType() ? null
						: reference(EZJReferenceContext.TYPE_INVOCATION, Arrays.asList(t.getName()), typeId(t), null, 0, true, e);
				id = expressionRow(EZJExpressionKind.LITERAL, e);
				// The literal text is cut from source exactly as written, quotes included.
				repo.exec("INSERT INTO literalexpressions (expressionid, typeid, literal) VALUES (?, ?, ?)", id, type, //$NON-NLS-1$
						source.substring(e.getStartPosition(), e.getStartPosition() + e.getLength()));
			} else if (e instanceof CastExpression || e instanceof InstanceofExpression) {
				boolean cast = e instanceof CastExpression;
				id = expressionRow(cast ? EZJExpressionKind.CAST : EZJExpressionKind.INSTANCE_OF, e);
				Integer operand = expression(cast ? ((CastExpression) e).getExpression() : ((InstanceofExpression) e).getLeftOperand());
				int type = typeReference(cast ? ((CastExpression) e).getType() : ((InstanceofExpression) e).getRightOperand(), EZJReferenceContext.TYPE_INVOCATION, 0);
				// Casts and instanceof share a layout; the table name is chosen by kind.
				repo.exec("INSERT INTO " + (cast ? "castexpressions" : "iofexpressions") + " (expressionid, theexpressionid, typeid) VALUES (?, ?, ?)", id, operand, type); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} else if (e instanceof TypeLiteral) {
				id = expressionRow(EZJExpressionKind.LITERAL, e);
				repo.exec("INSERT INTO literalexpressions (expressionid, typeid, literal) VALUES (?, ?, ?)", id, //$NON-NLS-1$
						typeReference(((TypeLiteral) e).getType(), EZJReferenceContext.TYPE_INVOCATION, 0), source.substring(e.getStartPosition(), e.getStartPosition() + e.getLength()));
			} else if (e instanceof Assignment) {
				Assignment a = (Assignment) e;
				// The left side is written first; the operator is the assignment's text, e.g.
				// "+=", stored by its index.
				id = binary(expressionRow(EZJExpressionKind.BINARY, e), expression(a.getLeftHandSide()), a.getRightHandSide(), a.getOperator().toString());
			} else if (e instanceof InfixExpression) {
				// a + b + c is written as (a + b) + c
				InfixExpression x = (InfixExpression) e;
				// The first right operand and the extended operands are gathered, in order, into
				// one list.
				List<Expression> operands = new ArrayList<Expression>();
				operands.add(x.getRightOperand());
				for (Object o : x.extendedOperands()) {
					operands.add((Expression) o);
				}
				id = expression(x.getLeftOperand());
				for (int i = 0; i < operands.size(); i++) {
					Expression right = operands.get(i);
					int end = right.getStartPosition() + right.getLength();
					// The rows made before the last span from the start of x to the end of the
					// current right operand and are not marked parenthesized. The last uses e's
					// own span, so e's id is the outermost row. Example: in "a + b + c" at offset
					// 0, the inner row covers "a + b".
					id = binary(i == operands.size() - 1 ? expressionRow(EZJExpressionKind.BINARY, e)
							: expressionRow(EZJExpressionKind.BINARY, x.getStartPosition(), end - x.getStartPosition(), false), id, right, x.getOperator().toString());
				}
			} else if (e instanceof PrefixExpression || e instanceof PostfixExpression) {
				boolean prefix = e instanceof PrefixExpression;
				// Prefix and postfix forms share a table; "++" stores the same index either way.
				id = expressionRow(EZJExpressionKind.UNARY, e);
				repo.exec("INSERT INTO unaryexpressions (expressionid, theexpressionid, operator) VALUES (?, ?, ?)", id, //$NON-NLS-1$
						expression(prefix ? ((PrefixExpression) e).getOperand() : ((PostfixExpression) e).getOperand()),
						OPERATORS.indexOf(prefix ? ((PrefixExpression) e).getOperator().toString() : ((PostfixExpression) e).getOperator().toString()));
			} else if (e instanceof ConditionalExpression) {
				ConditionalExpression c = (ConditionalExpression) e;
				id = expressionRow(EZJExpressionKind.CONDITIONAL, e);
				repo.exec("INSERT INTO condexpressions (expressionid, conditionid, trueid, falseid) VALUES (?, ?, ?, ?)", id, expression(c.getExpression()), //$NON-NLS-1$
						expression(c.getThenExpression()), expression(c.getElseExpression()));
			} else if (e instanceof ArrayAccess) {
				ArrayAccess a = (ArrayAccess) e;
				id = expressionRow(EZJExpressionKind.ARRAY_ACCESS, e);
				repo.exec("INSERT INTO arrayaccessexpressions (expressionid, receiverid, dimexpressionid) VALUES (?, ?, ?)", id, expression(a.getArray()), //$NON-NLS-1$
						expression(a.getIndex()));
			} else if (e instanceof ArrayInitializer) {
				id = expressionRow(EZJExpressionKind.ARRAY_INITIALIZER, e);
				List<?> values = ((ArrayInitializer) e).expressions();
				for (int i = 0; i < values.size(); i++) {
					// Initializer elements are numbered from 1.
					repo.exec("INSERT INTO arrayvariableinitializers (arrayinitializerid, initializerid, sequence) VALUES (?, ?, ?)", id, //$NON-NLS-1$
							expression((Expression) values.get(i)), i + 1);
				}
			} else if (e instanceof Annotation) {
				id = annotation((Annotation) e);
			}
		} catch (SQLException x) {
			throw new IllegalStateException(x);
		}
		// Only a written id is kept; kinds with no row here, such as lambdas, return null every
		// time.
		if (id != null) {
			written.put(e, id);
		}
		return id;
	}

	/** Writes the row of a binary expression (an assignment too) and its right operand. */
	private int binary(int id, Integer left, Expression right, String operator) throws SQLException {
		// The right operand is written here. The operator is stored as its OPERATORS index, e.g.
		// "+" is 3, "&&" 17 and "+=" 20; indexOf gives -1 for text not in the list.
		repo.exec("INSERT INTO binaryexpressions (expressionid, leftid, rightid, operator) VALUES (?, ?, ?, ?)", id, left, expression(right), //$NON-NLS-1$
				OPERATORS.indexOf(operator));
		return id;
	}

	/**
	 * Writes an annotation: its javaannotations row, the reference to its type and its element values;
	 * a single value has no element reference.
	 */
	private int annotation(Annotation a) throws SQLException {
		int id = expressionRow(EZJExpressionKind.ANNOTATION, a);
		// The kind is taken from the annotation's form: a normal annotation, a single member
		// annotation or a marker.
		EZJAnnotationKind kind = a.isNormalAnnotation() ? EZJAnnotationKind.NORMAL : a.isSingleMemberAnnotation() ? EZJAnnotationKind.SINGLE : EZJAnnotationKind.MARKER;
		// The type reference is built on the type name node, so its line is the name's line.
		int type = reference(EZJReferenceContext.TYPE_INVOCATION, names(a.getTypeName()), typeId(a.resolveTypeBinding()), null, 0, true, a.getTypeName());
		repo.exec("INSERT INTO javaannotations (expressionid, annotationkind, metadataid, typeid) VALUES (?, ?, ?, ?)", id, kind.ordinal(), //$NON-NLS-1$
				metadata(a.getStartPosition(), a.getLength()), type);
		if (a instanceof SingleMemberAnnotation) {
			// A single value has no element name, so elementid is null.
			repo.exec(ELEMENT_VALUE, id, null, expression(((SingleMemberAnnotation) a).getValue()));
		} else if (a instanceof NormalAnnotation) {
			for (Object o : ((NormalAnnotation) a).values()) {
				MemberValuePair p = (MemberValuePair) o;
				IMemberValuePairBinding b = p.resolveMemberValuePairBinding();
				// Each element name is a FUNCTION_CALL reference resolved to the element's method;
				// a marker annotation adds no value rows.
				int element = reference(EZJReferenceContext.FUNCTION_CALL, names(p.getName()), b == null ? null : resolve(b.getMethodBinding()), null, 0, false,
						p.getName());
				repo.exec(ELEMENT_VALUE, id, element, expression(p.getValue()));
			}
		}
		return id;
	}

	private Integer superReference(Name qualifier, ASTNode node) throws SQLException {
		// An explicit qualifier, as in Outer.super.f(), names the type whose superclass is meant.
		ITypeBinding current = qualifier == null ? null : (ITypeBinding) qualifier.resolveBinding();
		if (current == null) {
			ASTNode t = node;
			// Without a qualifier, the nearest enclosing type or anonymous class is used.
			while (t != null && !(t instanceof AbstractTypeDeclaration) && !(t instanceof AnonymousClassDeclaration)) {
				t = t.getParent();
			}
			current = t instanceof AbstractTypeDeclaration ? ((AbstractTypeDeclaration) t).resolveBinding()
					: t == null ? null : ((AnonymousClassDeclaration) t).resolveBinding();
		}
		// The reference points at the superclass, e.g. super.f() in class B extends A resolves to
		// A; it is null when nothing resolves.
		return reference(EZJReferenceContext.SUPER, Arrays.asList("super"), current == null ? null : typeId(current.getSuperclass()), null, 0, false, node); //$NON-NLS-1$
	}

	/**
	 * Writes a method call (its name, receiver and arguments).
	 */
	private int call(String name, Integer receiver, List<?> arguments, IMethodBinding binding, ASTNode node) {
		try {
			// The call is a FUNCTION_CALL reference under the given name, resolved through its
			// method binding.
			int id = reference(EZJReferenceContext.FUNCTION_CALL, Arrays.asList(name), resolve(binding), receiver, 0, false, node);
			arguments(id, arguments);
			// Stored under the call node so that a later visit returns this id.
			written.put(node, id);
			return id;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Links the arguments of a call to its reference, each as an expression; none is linked when one
	 * of them has no expression row.
	 */
	private void arguments(int reference, List<?> arguments) throws SQLException {
		// Every argument is written before any link rows are made.
		List<Integer> ids = new ArrayList<Integer>();
		for (Object a : arguments) {
			Integer id = expression((Expression) a);
			if (id == null) {
				// An argument with no expression row, such as a lambda, gets a literal row with no
				// type and no text, so every argument has a sequence number. Example: f(x, y -> y)
				// links x as 1 and that literal row as 2.
				id = expressionRow(EZJExpressionKind.LITERAL, (Expression) a);
				repo.exec("INSERT INTO literalexpressions (expressionid, typeid, literal) VALUES (?, ?, ?)", id, null, null); //$NON-NLS-1$
			}
			ids.add(id);
		}
		for (int i = 0; i < ids.size(); i++) {
			// Sequence numbers start at 1, in argument order.
			repo.exec("INSERT INTO refarguments (referenceid, argumentid, sequence) VALUES (?, ?, ?)", reference, ids.get(i), i + 1); //$NON-NLS-1$
		}
	}

	private int allocation(Expression e, Integer receiver, int type, Integer initializer, int dimension) throws SQLException {
		// The allocation's expression row comes first, and its id keys the allocationexpressions
		// row.
		int id = expressionRow(EZJExpressionKind.ALLOCATION, e);
		repo.exec("INSERT INTO allocationexpressions (expressionid, receiverid, referenceid, initializerid, dimension) VALUES (?, ?, ?, ?, ?)", //$NON-NLS-1$
				id, receiver, type, initializer, dimension);
		return id;
	}

	private int typeReference(Type type, EZJReferenceContext ctx, int dimensions) throws SQLException {
		// Type references are class references unless the caller says otherwise.
		return typeReference(type, ctx, dimensions, true);
	}

	/**
	 * Writes a type named in the code: the names as written, the type it resolves to, its array
	 * dimensions, and its type arguments (reftypearguments).
	 */
	private int typeReference(Type type, EZJReferenceContext ctx, int dimensions, boolean isClass) throws SQLException {
		Type t = type;
		int dims = dimensions;
		// Array brackets are added to the caller's dimensions and the element type is used.
		// Example: List<String>[] gives 1 dimension, the type List and the argument String.
		if (t instanceof ArrayType) {
			dims += ((ArrayType) t).getDimensions();
			t = ((ArrayType) t).getElementType();
		}
		List<?> arguments = Collections.emptyList();
		if (t instanceof ParameterizedType) {
			arguments = ((ParameterizedType) t).typeArguments();
			t = ((ParameterizedType) t).getType();
		}
		// The binding of the whole written type is kept, since typeId reduces arrays and erases
		// parameters itself.
		ITypeBinding binding = type.resolveBinding();
		// A union or intersection is named by its first member, and a bounded wildcard by its
		// bound; an unbounded "?" stays as written.
		while (t instanceof UnionType || t instanceof IntersectionType || t instanceof WildcardType && ((WildcardType) t).getBound() != null) {
			t = t instanceof UnionType ? (Type) ((UnionType) t).types().get(0)
					: t instanceof IntersectionType ? (Type) ((IntersectionType) t).types().get(0) : ((WildcardType) t).getBound();
			binding = t.resolveBinding();
		}
		// The reference is made on the full type node, so its line is where the type starts.
		int id = reference(ctx, typeNames(t), typeId(binding), null, dims, isClass, type);
		for (Object a : arguments) {
			// Each type argument becomes its own reference, linked in reftypearguments.
			repo.exec("INSERT INTO reftypearguments (referenceid, typeid) VALUES (?, ?)", id, typeReference((Type) a, EZJReferenceContext.TYPE_INVOCATION, 0)); //$NON-NLS-1$
		}
		return id;
	}

	private static List<String> typeNames(Type t) {
		if (t instanceof SimpleType) {
			// Simple and qualified types yield their name parts, e.g. java.util.List gives
			// ["java", "util", "List"].
			return names(((SimpleType) t).getName());
		} else if (t instanceof QualifiedType) {
			List<String> n = new ArrayList<String>(typeNames(((QualifiedType) t).getQualifier()));
			n.add(((QualifiedType) t).getName().getIdentifier());
			return n;
		} else if (t instanceof NameQualifiedType) {
			List<String> n = new ArrayList<String>(names(((NameQualifiedType) t).getQualifier()));
			n.add(((NameQualifiedType) t).getName().getIdentifier());
			return n;
		}
		// Other types, such as primitives or "?", yield their text as a single name.
		return Arrays.asList(t.toString());
	}

	private static List<String> names(Name name) {
		// Splits a dotted name into its parts.
		return Arrays.asList(name.getFullyQualifiedName().split("\\.")); //$NON-NLS-1$
	}

	private static int dimensions(Expression e) {
		ITypeBinding t = e.resolveTypeBinding();
		// An unresolved expression counts as 0 dimensions.
		return t == null ? 0 : t.getDimensions();
	}

	/**
	 * Writes a reference: its expression row, its referrences row and its names (refnames).
	 */
	private int reference(EZJReferenceContext ctx, List<String> names, Integer referable, Integer receiver, int dimension, boolean isClass, ASTNode node)
			throws SQLException {
		// The reference's expression row comes first, and its id is the reference id.
		int id = expressionRow(EZJExpressionKind.REFERENCE, node);
		String qname = String.join(".", names); //$NON-NLS-1$
		// isqualifiedthis is true only for a THIS reference whose names are not just "this".
		// Scope, package, structure and file come from the current context.
		repo.exec(REFERENCE, id, receiver, ctx.ordinal(), dimension, isClass, ctx == EZJReferenceContext.THIS && !"this".equals(qname), scopeId, //$NON-NLS-1$
				scopeKind.ordinal(), cu.getLineNumber(node.getStartPosition()), referable, packageId, structure, fileId, qname);
		for (int i = 0; i < names.size(); i++) {
			// Name parts are numbered from 1.
			repo.exec("INSERT INTO refnames (referenceid, sequence, sname) VALUES (?, ?, ?)", id, i + 1, names.get(i)); //$NON-NLS-1$
		}
		return id;
	}

	private int expressionRow(EZJExpressionKind kind, ASTNode node) throws SQLException {
		// parenthesized is true when the direct parent is a ParenthesizedExpression; expression()
		// skips that node and writes the inner one.
		return expressionRow(kind, node.getStartPosition(), node.getLength(), node.getParent() instanceof ParenthesizedExpression);
	}

	private int expressionRow(EZJExpressionKind kind, int start, int length, boolean parenthesized) throws SQLException {
		// Each expression row gets its own metadata row.
		return repo.insert(EXPRESSION, kind.ordinal(), parenthesized, metadata(start, length), fileId);
	}

	/**
	 * The referable a name stands for: a type, a package, or a method or variable declared in the
	 * session; null when there is none.
	 */
	private Integer resolve(IBinding b) throws SQLException {
		if (b == null) {
			return null;
		}
		switch (b.getKind()) {
			case IBinding.TYPE:
				// A type resolves through typeId, and a package through its name.
				return typeId((ITypeBinding) b);
			case IBinding.PACKAGE:
				return repo.packageId(b.getName());
			case IBinding.VARIABLE:
				IVariableBinding v = (IVariableBinding) b;
				if (v.isEnumConstant()) {
					// Enum constants resolve only through types, under the key that declare used
					// for them.
					return types.get(constantKey(v));
				}
				// Taking the variable declaration maps a field of a parameterized type to its
				// generic field. Failing a match in declared, fields fall back to types under
				// their field key.
				Integer id = declared.get(v.getVariableDeclaration().getKey());
				return id == null && v.isField() && v.getDeclaringClass() != null ? types.get(fieldKey(v.getVariableDeclaration())) : id;
			case IBinding.METHOD:
				// The method declaration stands for instances of generic methods; declared is
				// tried first, then types under methodKey.
				IMethodBinding m = ((IMethodBinding) b).getMethodDeclaration();
				id = declared.get(m.getKey());
				return id == null ? types.get(methodKey(m)) : id;
			default:
				// Any other binding kind resolves to nothing.
				return null;
		}
	}

	/**
	 * The referable of a type: a structure of the project, or a binary element (primitives included)
	 * for a type from outside it; null for type variables and types that do not resolve.
	 */
	private Integer typeId(ITypeBinding b) throws SQLException {
		if (b == null) {
			return null;
		}
		// Arrays resolve to their element type.
		ITypeBinding t = b.isArray() ? b.getElementType() : b;
		if (t.isPrimitive()) {
			// Primitives are looked up by name as binary elements, flagged as primitive.
			return repo.binaryElement(t.getName(), true);
		}
		if (t.isTypeVariable() || t.isCapture() || t.isWildcardType() || t.isRecovered() || t.isNullType()) {
			return null;
		}
		t = t.getErasure();
		// Project types are found by their erased key.
		Integer id = types.get(typeKey(t));
		// Only types not from source fall back to a binary element by qualified name; a source
		// type missing from types gives null.
		if (id == null && !t.isFromSource()) {
			id = repo.binaryElement(t.getQualifiedName(), false);
		}
		return id;
	}

	private static String typeKey(ITypeBinding b) {
		ITypeBinding t = b.getErasure();
		// The binary name, e.g. "p.Outer$Inner", is preferred; the binding key serves when there
		// is none.
		return t.getBinaryName() != null ? t.getBinaryName() : t.getKey();
	}

	private static String constantKey(IVariableBinding b) {
		// E.g. constant RED of enum p.Color gives "p.Color$RED".
		return typeKey(b.getDeclaringClass()) + '$' + b.getName();
	}

	private static String fieldKey(IVariableBinding b) {
		// E.g. field count of p.A gives "p.A#count".
		return typeKey(b.getDeclaringClass()) + '#' + b.getName();
	}

	/** The key of a method declaration among the types (see Repository.structures). */
	private static String methodKey(IMethodBinding b) {
		// Builds "type#name(params)". Example: put(int, String[]) in p.A gives
		// "p.A#put(int,java.lang.String[])".
		StringJoiner key = new StringJoiner(",", typeKey(b.getDeclaringClass()) + '#' + b.getName() + '(', ")"); //$NON-NLS-1$ //$NON-NLS-2$
		for (ITypeBinding p : b.getParameterTypes()) {
			ITypeBinding t = p.isArray() ? p.getElementType() : p;
			// Parameters are keyed by primitive name, "?" for type variables and recovered types,
			// the binary key for source types, or the erased qualified name; one "[]" is added per
			// dimension.
			key.add((t.isPrimitive() ? t.getName() : t.isTypeVariable() || t.isRecovered() ? "?" : t.isFromSource() ? typeKey(t) : t.getErasure().getQualifiedName()) //$NON-NLS-1$
					+ "[]".repeat(p.getDimensions())); //$NON-NLS-1$
		}
		return key.toString();
	}

	/** Members of interfaces and annotation types are public; enum constructors are private. */
	private static int implicitAccess(BodyDeclaration d, int flags) {
		ASTNode owner = d.getParent();
		// Only declarations with no explicit access modifier are changed; everything else keeps
		// its flags.
		if ((flags & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE)) == 0) {
			// E.g. an interface method with no modifiers becomes public.
			if (owner instanceof TypeDeclaration && ((TypeDeclaration) owner).isInterface() || owner instanceof AnnotationTypeDeclaration) {
				return flags | Modifier.PUBLIC;
			}
			if (owner instanceof EnumDeclaration && d instanceof MethodDeclaration && ((MethodDeclaration) d).isConstructor()) {
				return flags | Modifier.PRIVATE;
			}
		}
		return flags;
	}

	/**
	 * Writes the modifiers of a declaration and links the annotations among them (modjavaannotations).
	 */
	private int modifiers(int flags, ASTNode declaration) throws SQLException {
		// One modifiers row is written per declaration, flag by flag, and every call writes a new
		// row.
		int id = repo.insert(MODIFIERS, EZJModifiers.AccessType.of(flags).ordinal(), Modifier.isAbstract(flags), Modifier.isStatic(flags), Modifier.isFinal(flags),
				Modifier.isSynchronized(flags), Modifier.isNative(flags), Modifier.isTransient(flags), Modifier.isVolatile(flags), Modifier.isStrict(flags), fileId);
		// A fragment's modifiers live on its parent declaration; a fragment under a lambda gets an
		// empty list.
		ASTNode d = declaration instanceof VariableDeclarationFragment ? declaration.getParent() : declaration;
		List<?> modifiers = d instanceof BodyDeclaration ? ((BodyDeclaration) d).modifiers()
				: d instanceof SingleVariableDeclaration ? ((SingleVariableDeclaration) d).modifiers()
						: d instanceof VariableDeclarationStatement ? ((VariableDeclarationStatement) d).modifiers()
								: d instanceof VariableDeclarationExpression ? ((VariableDeclarationExpression) d).modifiers() : Collections.emptyList();
		for (Object m : modifiers) {
			if (m instanceof Annotation) {
				// Annotations are written as expressions and linked. Because expression() keeps
				// ids, fragments of one declaration link the same annotation row.
				repo.exec("INSERT INTO modjavaannotations (modifiersid, annotationid) VALUES (?, ?)", id, expression((Annotation) m)); //$NON-NLS-1$
			}
		}
		return id;
	}

	/** The start of a declaration after its javadoc. */
	private int start(BodyDeclaration d) {
		// Without a javadoc, the node's own start is used.
		Javadoc doc = d.getJavadoc();
		if (doc == null) {
			return d.getStartPosition();
		}
		int p = doc.getStartPosition() + doc.getLength();
		// Whitespace after the javadoc is skipped, stopping at the end of the source.
		while (p < source.length() && Character.isWhitespace(source.charAt(p))) {
			p++;
		}
		return p;
	}

	/**
	 * Writes the position of a range of the source: 1-based lines and columns, the end inclusive,
	 * tabs reaching the next multiple of the tab width.
	 */
	private int metadata(int start, int length) throws SQLException {
		// Positions go into this unit's file row.
		return metadata(fileId, start, length);
	}

	/** Writes the position of a range of the source, in that file's row. */
	private int metadata(int file, int start, int length) throws SQLException {
		// The end is inclusive and never before the start. Example: start 10 and length 5 give end
		// 14; length 0 gives end 10.
		int end = Math.max(start, start + length - 1);
		// Lines come from cu, and columns from column() with tabs expanded.
		return repo.insert(METADATA, file, cu.getLineNumber(start), cu.getLineNumber(end), column(start), column(end));
	}

	private int column(int position) {
		int column = 0;
		// getColumnNumber gives the offset from the line start, so the loop walks from the line
		// start to the position. A tab jumps to the next multiple of tabWidth. Example: width 4
		// and the line "ab\tc" give a 1, b 2, tab 4, so c is column 5.
		for (int i = position - cu.getColumnNumber(position); i < position; i++) {
			column = source.charAt(i) == '\t' ? (column / tabWidth + 1) * tabWidth : column + 1;
		}
		// Columns are returned 1-based.
		return column + 1;
	}
}

package com.ez.java.project.graphs.rao.faster;

/**
 * A class, interface or enum of the repository as the faster readers keep it: its name and kind, its file, package
 * and outer structure.
 */
public class StructureObject {

	private final String structureName;
	private final String fileName;
	private final String filePath;
	private final String packageName;
	private final Integer structureID;
	private final Integer structureKind;
	private final Integer structureParentID;
	private final Integer fileID;

	public StructureObject(String structureName, String fileName, String filePath, String packageName,
			Integer structureID, Integer structureKind, Integer structureParentID, Integer fileID) {
		this.structureName = structureName;
		this.fileName = fileName;
		this.filePath = filePath;
		this.packageName = packageName;
		this.structureID = structureID;
		this.structureKind = structureKind;
		this.structureParentID = structureParentID;
		this.fileID = fileID;
	}

	public String getStructureName() {
		return structureName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getPackageName() {
		return packageName;
	}

	public Integer getStructureID() {
		return structureID;
	}

	public Integer getStructureKind() {
		return structureKind;
	}

	public Integer getStructureParentID() {
		return structureParentID;
	}

	public Integer getFileID() {
		return fileID;
	}
}

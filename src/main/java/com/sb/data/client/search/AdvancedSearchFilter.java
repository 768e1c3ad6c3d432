/*
 * Collects the criteria for an advanced search on top of the query, paging and sort state
 * inherited from SearchFilter: sets of items to include, sets to exclude, a date range, card and
 * page bounds, and on/off flags. The default constructor limits document types to DECK and FILE,
 * and setDocSearch adds the MEDIA and TEXT idea types. The add methods create a set when the
 * current one is null, and the doc type and sub type getters return an empty set in place of null.
 */
package com.sb.data.client.search;

import com.sb.data.client.asset.TextBook;
import com.sb.data.client.document.DocumentBase.DOC_SUB_TYPE;
import com.sb.data.client.document.DocumentBase.DOC_TYPE;
import com.sb.data.client.ideagraph.Idea.IDEA_TYPE;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectKey;
import com.sb.data.client.user.UserKey;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Search parameters for advanced searches <br>
 *
 */
public class AdvancedSearchFilter extends SearchFilter {

	private static final long serialVersionUID = 1L;

	

	/**
	 * Every set starts empty rather than null, so callers can add to a set returned by a getter at
	 * once; the setters may still replace a set with null.
	 */
	Set<TextBook> books = new HashSet<TextBook>();
	Set<FamilyKey> families = new HashSet<FamilyKey>();
	Set<GroupKey> groups = new HashSet<GroupKey>();
	Set<NetworkKey> networks = new HashSet<NetworkKey>();
	Set<SubjectKey> subjects = new HashSet<SubjectKey>();
	Set<DOC_TYPE> docTypes = new HashSet<DOC_TYPE>();
	Set<DOC_SUB_TYPE> docSubTypes = new HashSet<DOC_SUB_TYPE>();
	Set<IDEA_TYPE> ideaTypes = new HashSet<IDEA_TYPE>();
	/**
	 * Both ends start null and are set together by setDate.
	 */
	Date startDate;
	Date endDate;
	/**
	 * The four bounds start at -1 and are kept as Integer objects; the int setters and getters box
	 * and unbox them, so callers only see plain ints.
	 */
	Integer cardMin = -1;
	Integer cardMax = -1;
	Integer pagesMin = -1;
	Integer pagesMax = -1;
	private Set<GroupKey> excludedGroups = new HashSet<GroupKey>();
	private Set<FamilyKey> excludedFamilies = new HashSet<FamilyKey>();
	private Set<UserKey> excludedUsers = new HashSet<UserKey>();
	private Set<NetworkKey> excludedNetworks = new HashSet<NetworkKey>();
	private boolean fuzzy = false;
	boolean countOnly = false;
	private boolean searchIdeas = true;
	private boolean allowHiddenNetworks = false;
	private boolean excludePairedContent = false;
	private boolean includeMyself = false;
	private boolean exactMatchNameQuery = false;

	/**
	 * default constructor
	 * <br>default parameters for Document search
	 */
	public AdvancedSearchFilter() {
		// A new filter searches decks and files; idea types start empty until setDocSearch or
		// addIdeaType fills them.
		docTypes.add(DOC_TYPE.DECK);
		docTypes.add(DOC_TYPE.FILE);
	}
	
	/**
	 * copy constructor
	 * @param searchFilter
	 */
	public AdvancedSearchFilter(AdvancedSearchFilter searchFilter) {
		// References are copied, so every Set here is shared with the source, and adding to one
		// changes both.
		this.ascending = searchFilter.ascending;
		this.author = searchFilter.author;
		this.books = searchFilter.books;
		this.countOnly = searchFilter.countOnly;
		this.docSubTypes = searchFilter.docSubTypes;
		this.docTypes = searchFilter.docTypes;
		this.excludedFamilies = searchFilter.excludedFamilies;
		this.excludedGroups = searchFilter.excludedGroups;
		this.excludedUsers = searchFilter.excludedUsers;
		this.excludedNetworks = searchFilter.excludedNetworks;
		this.families = searchFilter.families;
		this.fuzzy = searchFilter.fuzzy;
		this.groups = searchFilter.groups;
		this.networks = searchFilter.networks;
		this.numOfRecords = searchFilter.numOfRecords;
		this.page = searchFilter.page;
		this.query = searchFilter.query;
		this.queryID = searchFilter.queryID;
		this.searchIdeas = searchFilter.searchIdeas;
		this.sort = searchFilter.sort;
		this.startDate = searchFilter.startDate;
		this.endDate = searchFilter.endDate;
		this.subjects = searchFilter.subjects;
		this.ideaTypes = searchFilter.ideaTypes;
		// Integer objects can't change, so sharing these references, unlike the sets, leaves each
		// filter's bounds independent once a setter replaces them.
		this.cardMin = searchFilter.cardMin;
		this.cardMax = searchFilter.cardMax;
		this.pagesMin = searchFilter.pagesMin;
		this.pagesMax = searchFilter.pagesMax;
		this.allowHiddenNetworks = searchFilter.allowHiddenNetworks;
		this.excludePairedContent = searchFilter.excludePairedContent;
		this.includeMyself = searchFilter.includeMyself;
		this.exactMatchNameQuery = searchFilter.exactMatchNameQuery;
	}

	public Set<TextBook> getBooks() {
		return books;
	}

	public void setBooks(Set<TextBook> books) {
		this.books = books;
	}

	public Set<FamilyKey> getFamilies() {
		return families;
	}

	public void setFamilies(Set<FamilyKey> families) {
		this.families = families;
	}

	public Set<GroupKey> getGroups() {
		return groups;
	}

	public void setGroups(Set<GroupKey> groups) {
		this.groups = groups;
	}

	public boolean isAllowHiddenNetworks() {
		return allowHiddenNetworks;
	}

	public Set<FamilyKey> getExcludedFamilies() {
		return excludedFamilies;
	}

	public void setExcludedFamilies(Set<FamilyKey> excludedFamilies) {
		this.excludedFamilies = excludedFamilies;
	}

	public Set<NetworkKey> getNetworks() {
		return networks;
	}

	public void setNetworks(Set<NetworkKey> networks) {
		this.networks = networks;
	}

	public boolean queryIsEmpty()
	{
		// Calls isEmpty on the inherited query directly, so query must be non-null here.
		if(query.isEmpty())
			return true;
		return false;
	}
	
	/**
	 * Allows searching in hidden networks
	 * @param allowHiddenNetworks
	 */
	public void setAllowHiddenNetworks(boolean allowHiddenNetworks) {
		this.allowHiddenNetworks = allowHiddenNetworks;
	}
	
	/**
	 * Reads the same field as isAllowHiddenNetworks, so the two getters always agree.
	 */
	public boolean allowHiddenNetworks() {
		return allowHiddenNetworks;
	}

	public void setExcludedGroups(Set<GroupKey> excludedGroups) {
		this.excludedGroups = excludedGroups;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Either end may be null, and no order between startDate and endDate is enforced here.
	 */
	public void setDate(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public void setDocSearch() {
		// Only adds, never clears: right after the default constructor the two doc type adds
		// change nothing because a HashSet ignores duplicates, and types added earlier stay in
		// place. docTypes and ideaTypes must be non-null, since add is called on them directly.
		docTypes.add(DOC_TYPE.DECK);
		docTypes.add(DOC_TYPE.FILE);
		ideaTypes.add(IDEA_TYPE.MEDIA);
		ideaTypes.add(IDEA_TYPE.TEXT);
	}

	public Set<DOC_TYPE> getDocTypes() {
		// Returns the live set, so changes to it change this filter; after setDocTypes(null) it
		// returns Collections.emptySet(), which can't be added to, so use addDocType instead.
		if (docTypes != null) {
			return docTypes;
		} else {
			return Collections.emptySet();
		}
	}

	public Set<GroupKey> getExcludedGroups() {
		return excludedGroups;
	}

	public FamilyKey getExcludedFamily() {
		// With more than one excluded family the HashSet gives no order, so which key comes back
		// is not fixed; after setExcludedFamily it is the single key stored there.
		if (excludedFamilies != null && !excludedFamilies.isEmpty()) {
			return excludedFamilies.iterator().next();
		} else {
			return null;
		}
	}

	public void setExcludedFamily(FamilyKey key) {
		if (excludedFamilies == null) {
			excludedFamilies = new HashSet<FamilyKey>();
		}
		// Clears in place, so afterwards the set holds only key, and any filter sharing this set
		// through the copy constructor loses its excluded families too.
		excludedFamilies.clear();
		excludedFamilies.add(key);
	}

	public void setFuzzy(boolean fuzzy) {
		this.fuzzy = fuzzy;
	}

	public boolean doFuzzySearch() {
		return fuzzy;
	}

	public void setDocTypes(Set<DOC_TYPE> docTypes) {
		this.docTypes = docTypes;
	}

	public void addDocType(DOC_TYPE type) {
		// Creating the set on demand lets adding work after a setter stored null; addIdeaType and
		// addDocSubType do the same.
		if (docTypes == null) {
			docTypes = new HashSet<DOC_TYPE>();
		}
		docTypes.add(type);
	}

	public void addIdeaType(IDEA_TYPE type) {
		if (ideaTypes == null) {
			ideaTypes = new HashSet<IDEA_TYPE>();
		}
		ideaTypes.add(type);
	}

	public void removeDocType(DOC_TYPE type) {
		// A null type is ignored; docTypes must be non-null here.
		if (type != null) {
			if (docTypes.contains(type)) {
				docTypes.remove(type);
			}
		}
	}

	public void setExcludedUsers(Set<UserKey> excludedUsers) {
		this.excludedUsers = excludedUsers;
	}

	public Set<UserKey> getExcludedUsers() {
		return excludedUsers;
	}

	public void setSearchIdeas(boolean searchIdeas) {
		this.searchIdeas = searchIdeas;
	}

	public boolean searchIdeas() {
		return searchIdeas;
	}

	public void setCountOnly(boolean countOnly) {
		this.countOnly = countOnly;
	}

	public boolean countOnly() {
		return countOnly;
	}

	public void setDocSubTypes(Set<DOC_SUB_TYPE> docSubTypes) {
		this.docSubTypes = docSubTypes;
	}

	public void addDocSubType(DOC_SUB_TYPE type) {
		if (docSubTypes == null) {
			docSubTypes = new HashSet<DOC_SUB_TYPE>();
		}
		docSubTypes.add(type);
	}

	public void removeDocSubType(DOC_SUB_TYPE type) {
		// A null set stays null, and removing a type that is absent changes nothing.
		if (docSubTypes != null) {
			docSubTypes.remove(type);
		}
	}

	public Set<DOC_SUB_TYPE> getDocSubTypes() {
		if (docSubTypes != null) {
			return docSubTypes;
		} else {
			return Collections.emptySet();
		}
	}

	public void setCardMax(int cardMax) {
		this.cardMax = cardMax;
	}

	public void setCardMin(int cardMin) {
		this.cardMin = cardMin;
	}

	public void setPagesMax(int pagesMax) {
		this.pagesMax = pagesMax;
	}

	public void setPagesMin(int pagesMin) {
		this.pagesMin = pagesMin;
	}

	/**
	 * Unboxes cardMax, which is -1 until setCardMax is called; the other three bound getters work
	 * the same way.
	 */
	public int getCardMax() {
		return cardMax;
	}

	public int getCardMin() {
		return cardMin;
	}

	public int getPagesMax() {
		return pagesMax;
	}

	public int getPagesMin() {
		return pagesMin;
	}

	public void setExcludedNetworks(Set<NetworkKey> excludedNetworks) {
		this.excludedNetworks = excludedNetworks;
	}

	public Set<NetworkKey> getExcludedNetworks() {
		return excludedNetworks;
	}

	public void setIdeaTypes(Set<IDEA_TYPE> ideaTypes) {
		this.ideaTypes = ideaTypes;
	}

	/**
	 * Unlike getDocTypes, returns the field as it is, so the result is null after
	 * setIdeaTypes(null).
	 */
	public Set<IDEA_TYPE> getIdeaTypes() {
		return ideaTypes;
	}

	public Set<SubjectKey> getSubjects() {
		return subjects;
	}

	public void setSubjects(Set<SubjectKey> subjects) {
		this.subjects = subjects;
	}
	
	public void setExcludePairedContent(boolean excludePairedContent) {
		this.excludePairedContent = excludePairedContent;
	}
	
	public boolean isExcludePairedContent() {
		return excludePairedContent;
	}
	
	@Override
	public void setSort(SortCategory category) {
		// Only delegates to SearchFilter.setSort, so sorting behaves exactly as in the base class.
		super.setSort(category);
	}

	public boolean isIncludeMyself() {
		return includeMyself;
	}

	public void setIncludeMyself(boolean includeMyself) {
		this.includeMyself = includeMyself;
	}

	public void setExactMatchNameQuery(boolean exactMatchNameQuery) {
		this.exactMatchNameQuery = exactMatchNameQuery;
	}
	
	public boolean isExactMatchNameQuery() {
		return exactMatchNameQuery;
	}
}
